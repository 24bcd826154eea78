/*
 * Adapts a JDBC ResultSet to the InputDataSet contract used by reports. internalOpen gets rows
 * either from an external initiator class through callOutProcessor or from executeQuery, which
 * pretreats the SQL, runs the data filter and binds named report parameters. It then reads column
 * metadata into the field list and returns a ResultSetRecordBuffer. The open result set is
 * published through the one-element rss array shared with that buffer, so first() can re-run the
 * query and swap in new rows without a new buffer. Active means rs is non-null; internalClose
 * releases views, result set, statement, connection and any closeable executor.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.Closeable;
import com.cyvonia.ezReport.data.filter.DataFilterException;
import com.cyvonia.ezReport.data.filter.DataFilterProcessor;
import com.cyvonia.ezReport.data.processor.DataInitEvent;
import com.cyvonia.ezReport.data.processor.InitiatorFactory;
import com.cyvonia.ezReport.data.processor.SQLExecuter;
import com.cyvonia.ezReport.data.processor.SQLReplacer;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.DataTypes;
import com.cyvonia.sql.FieldInfo;
import com.cyvonia.sql.FieldInfoList;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.sql.InputDataSetMetaData;
import com.cyvonia.sql.InputRecordBuffer;
import com.cyvonia.sql.SQLPretreatment;
import com.cyvonia.sql.impl.DBaseInputDataSetMetaData;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * 基于ResultSet实现的InputDataSet类
 */
public class ResultSetInputDataSet extends InputDataSet
{
    /**
     * Non-null only while the data set is open; isActive tests just this field.
     */
    private ResultSet rs;
    /**
     * One-element holder shared by reference with the record buffer; writing rss[0] redirects the
     * buffer's reads to a new result set.
     */
    private ResultSet[] rss;
    private FieldInfoList fieldinfos;
    private InputDataSetMetaData metaData;
    /**
     * True right after opening or rewinding until a record is read; lets first() skip
     * re-execution.
     */
    private boolean isFirst;
    /**
     * Closed by internalClose together with the statement.
     */
    protected Connection conn;
    protected Statement stmt;
    protected Report report;
    protected DataSetDef dsDef;
    /**
     * Set only by the base executeQuery; when non-null, internalClose drops the views it created.
     */
    DataFilterProcessor dfProcessor;

    private void checkActive ()
        throws DBException
    {
        // Guards reads so that they fail with a DBException before open or after close.
        if (!isActive())
            throw new DBException("数据集尚未打开！");
    }

    private int getType (int type)
    {
        return DataTypes.fromJavaSQLType(type);
    }

    private void readMetaData (FieldInfoList fieldinfos)
        throws DBException
    {
        try
        {
            // The list is cleared and refilled to mirror the current columns; offset keeps the
            // 1-based JDBC column index, which the record buffer uses as its slot index.
            fieldinfos.clear();
            ResultSetMetaData rsmd = rs.getMetaData();
            for (int i = 1; i <= rsmd.getColumnCount(); i++)
            {

                FieldInfo fi = fieldinfos.add();
                fi.name = rsmd.getColumnName(i);
                fi.type = getType(rsmd.getColumnType(i));
                fi.offset = i;
                // For numeric code 3, precision and scale fill prec and decimal; every other type
                // stores the precision as size, so a VARCHAR(40) column gets size 40.
                if (fi.type == 3) // 数值类型
                {
                    fi.prec = rsmd.getPrecision(i);
                    fi.decimal = rsmd.getScale(i);
                }
                else
                    fi.size = rsmd.getPrecision(i);
            }
        }
        catch (Exception e)
        {
            // Any failure here, including a missing result set, surfaces as a DBException.
            throw new DBException(e);
        }
    }

    /**
     * 构造函数
     */
    public ResultSetInputDataSet (
        Connection conn,
        Report report,
        DataSetDef dsDef)
    {
        this.conn = conn;
        this.report = report;
        this.dsDef = dsDef;
        // Allocated once; the same array object goes to every record buffer this instance creates.
        rss = new ResultSet[1];
    }  
    /**
     * 取得数据集元数据
     * @return InputDataSetMetaData
     * @throws DBException
     */
    public InputDataSetMetaData getMetaData()
        throws DBException
    {
        checkActive();
        // Built lazily only if internalOpen has not already set it; internalClose clears it.
        if (metaData == null)
            metaData = new DBaseInputDataSetMetaData(fieldinfos);
        return metaData;
    }

    /**
     * 读取一行数据
     * @param recbuf InputRecordBuffer
     * @return boolean
     * @throws DBException
     */
    protected boolean getNextRecord(InputRecordBuffer recbuf)
        throws DBException
    {
        checkActive();
        // Reading any row leaves the first position, so a later first() re-executes the query; the
        // result-set buffer ignores the stream argument, hence null.
        isFirst = false;
        return recbuf.readRecord(null);
    }

    /**
     * 初始化数据集后对数据集字段的重新确定
     * @param fieldinfos FieldInfoList
     * @throws DBException
     */
    protected void initFields(FieldInfoList fieldinfos)
        throws DBException
    {
        this.fieldinfos = fieldinfos;
        // Metadata is read only when a result set is open; otherwise the list is just stored.
        if (rs != null)
            readMetaData(fieldinfos);
    }

    /**
     * 执行查询
     * @return ResultSet
     * @throws SQLException
     * @throws DBException
     */
    protected ResultSet executeQuery ()
        throws SQLException, DBException
    {
        SQLPretreatment sqlP = new SQLPretreatment(dsDef.getQuerySQL());
        sqlP.execute();
        // The pretreated text is written into the definition before the filter processor is built;
        // internalOpen puts the old define text back afterwards.
        dsDef.setDefineText(sqlP.getSQL());
        // 执行SQL过滤
        dfProcessor = new DataFilterProcessor(report, dsDef);
        try {
			dfProcessor.processFilter();
		} catch (DataFilterException e) {
			throw new DBException("数据过滤处理失败",e);
		}
		// The statement runs the filter's request SQL, while the parameter names come from
		// pretreating the query SQL, so binding by position assumes the request SQL keeps the same
		// placeholders in the same order.
		String sql = dfProcessor.getRequestSQL();
        String[] paramNames = sqlP.getParamNames();
        if (paramNames.length == 0)
        {
            // stmt is kept even for a plain Statement so that close and first() can release it.
            stmt = conn.createStatement();
            return stmt.executeQuery(sql);
        }
        // 设置PreparedStatement参数
        PreparedStatement pStmt = conn.prepareStatement(sql);
        stmt = pStmt;
        for (int i = 0; i < paramNames.length; i++)
        {
            // Every placeholder must be named and match a report parameter; the first unnamed or
            // unknown one aborts the open, and internalOpen's catch closes the statement already
            // stored in stmt.
            if (StringUtils.isEmpty(paramNames[i]))
                throw new DBException("数据集SQL语句中含有未命名的参数（"+dsDef.getName()+")");
            
            Parameter p = report.getParameters().find(paramNames[i]);
            if (p == null)
            {
                throw new DBException("数据集[" 
                	+ dsDef.getName()
                    + "]中引用了未知的参数：" 
                    + paramNames[i]);
            }
            setStmtParam(pStmt, i+1, p); 
        }
        return pStmt.executeQuery();
    }

    /**
     * Set Statement参数
     * @param stmt PreparedStatement
     * @param idx int 参数位置, 从1开始
     * @param p Parameter
     * @throws SQLException
     * @throws DBException
     */
    protected static void setStmtParam(PreparedStatement stmt, int idx, 
    	Parameter p)
        throws SQLException, DBException
    {
        // A null parameter is bound with setNull, using the SQL type mapped from its data type,
        // before the type switch is reached.
        if (p.isNull())
        {
            stmt.setNull(idx, DataTypes.toJavaSQLType(p.getDataType()));
            return;
        }
        switch (p.getDataType()) {
            case 1: // 布尔
                stmt.setBoolean(idx, p.getBoolean());
                break;
            case 2: // 日期
                // The util date becomes a java.sql.Date built from its millisecond value; a null
                // date is bound as null.
                Date date = p.getDate();
                if (date == null)
                {
                    stmt.setDate(idx, null);
                }
                else
                {
                    stmt.setDate(idx, new java.sql.Date(date.getTime()));
                }
                break;
            case 3: // 数值
                stmt.setDouble(idx, p.getDouble());
                break;
            case 5: // 整数
                stmt.setInt(idx, p.getInt());
                break;
            case 6: // 字符串
                stmt.setString(idx, p.getValue());
                break;
            case 8: // 长整数
            	stmt.setLong(idx, p.getLong());
            	break;
            // Any other data type code raises a DBException, so such a parameter can't be used in
            // a data set query.
            default:
                throw new DBException(
                    "参数["
                    + p.getName()
                    + "]不能作为数据集参数，类型未被支持");
        }
    }
  
    /**
     * Kept after a successful external execution so that first() can run the same executor again
     * with the same event; cleared at the start of each callOutProcessor and in internalClose.
     */
    private SQLExecuter outExecutor = null;
    private DataInitEvent outRunEvent = null; // 保存外部执行类调用的事件参数，在first的时候需要使用

    /**
     * 调用外部数据初始化脚本处理
     * @return boolean 是否生成了QueryResultSet
     * @throws DBException
     */
    protected boolean callOutProcessor ()
        throws DBException
    {
    	outExecutor = null;
    	outRunEvent = null;
        // Element 0 names the initiator class and element 1 goes into each DataInitEvent; an empty
        // class name means ordinary query execution.
        String[] dsInitInfo = dsDef.getJavaClassInfo();
        if (dsInitInfo[0] == null || dsInitInfo[0].length() == 0)
            return false; // 没有初始化类

        Object initCreator = null;
        try {
            initCreator = InitiatorFactory.create(dsInitInfo[0]);
        }
        catch (ClassNotFoundException e) {
            // 指定的初始化类没有找到,忽略该错误,直接返回
            System.err.println(
                "数据集["
                + dsDef.getName()
                + "]指定初始化类("
                + dsInitInfo[0]
                + ")没有找到，无法进行初始化");
            // A missing class is only logged, and returning false makes internalOpen fall back to
            // executeQuery.
            return false;
        }
        catch (InstantiationException e)
        {
            throw new DBException(
                "创建数据集初始化类("+dsInitInfo[0]+")失败", e);
        }
        catch (IllegalAccessException e)
        {
            throw new DBException(
                "创建数据集初始化类("+dsInitInfo[0]+")失败", e);
        }

        boolean didCall = false;
        // A class may implement both interfaces: the replacer runs first and may change the define
        // text before the executer is called.
        if (initCreator instanceof SQLReplacer) // SQL语句替换
        {
            didCall = true;
            SQLReplacer replacer = (SQLReplacer)initCreator;
            String retval = replacer.tryReplaceSQL(
                dsDef.getQuerySQL(), 
                new DataInitEvent(report, dsDef, dsInitInfo[1]));
            // A null or empty replacement keeps the current text; any change lasts only until
            // internalOpen restores the saved define text.
            if (retval != null && retval.length() != 0)
                dsDef.setDefineText(retval);
        }
        if (initCreator instanceof SQLExecuter) // SQL语句执行
        {
            didCall = true;
            SQLExecuter executer = (SQLExecuter)initCreator;
            DataInitEvent event = 
                new DataInitEvent(report, dsDef, dsInitInfo[1]);
            SQLExecuter.SQLRunResult result = executer.runSQL(dsDef.getQuerySQL(), event);
            // A null result means the executer declined, so the normal query runs; a result
            // missing either its statement or its data set is an error.
            if (result == null)
                return false;
            if (result.stmt == null || result.dataset == null)
                throw new DBException(
                    "SQL执行类("+dsInitInfo[0]+")返回执行结果错误");
            
            // The external statement and result set are adopted as this data set's own, so
            // internalClose and first() treat them like ones from executeQuery.
            stmt = result.stmt;
            rs = result.dataset;
            outExecutor = executer;
            outRunEvent = event;
            return true; // 是一个resulset
        }
        // Reached when only a replacer ran, which then leads to a normal query, or when no
        // interface matched, which is rejected.
        if (!didCall)
            throw new DBException(
                "数据集初始化类("+dsInitInfo[0]+")没有实现任何相关接口");
        return false; // 不是一个resultset
    }
    
    /**
     * 打开数据集
     */
    protected InputRecordBuffer internalOpen()
        throws DBException
    {
        // 检查是否已经打开完成
        if (isActive())
            return super.recordBuffer();
        
        // 处理外部执行类
        String oldDefine = dsDef.getDefineText();
        // The define text is saved first because both the replacer and executeQuery overwrite it;
        // the finally block puts it back even when opening fails.
        try {
            if (!callOutProcessor()) // 非外部执行类调用
            { 
                try {
                    rs = executeQuery(); // 执行查询
                }
                catch (Exception e)
                {
                    // 清除已打开的语句
                    try {
                        // On failure, the statement created so far is closed before the error is
                        // rethrown with the query text.
                        if (stmt != null)
                            stmt.close();
                    }
                    catch (Exception e2) { e2.printStackTrace(); }
                    throw new DBException(
                        "执行SQL失败："+dsDef.getQuerySQL(), e);
                }
            }
        }
        finally {
            dsDef.setDefineText(oldDefine);
        }
       
        // 检查返回结果集是否有效
        if (rs == null)
            throw new DBException(
                "打开数据集"+dsDef.getName()+"失败："+dsDef.getQuerySQL());
        
        // Publishing through rss[0] lets the buffer read from rs now, and later from whatever
        // result set first() swaps in.
        rss[0] = rs;
            
        // Fills fieldinfos from the result set's metadata before the buffer and the metadata
        // wrapper are built on that same list.
        initFields(fieldinfos);
        
        metaData = new DBaseInputDataSetMetaData(fieldinfos);
        // Marks the position as before the first row, so an immediate first() doesn't re-run the
        // query.
        isFirst = true;
        return new ResultSetRecordBuffer(rss, fieldinfos);
    }

    /**
     * 内部关闭连接
     */
    protected void internalClose()
        throws DBException
    {
        // Filter views go first, then the result set, statement and connection; the connection
        // shares the statement's try, so it is closed only when a statement exists and its close
        // succeeds.
        if (dfProcessor!=null)
        	dfProcessor.dropViews();
        if (rs != null)
        {
            try {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (stmt != null)
        {
            try {
                stmt.close();
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing rs makes isActive false, and clearing rss[0] detaches the old buffer from the
        // closed result set.
        rs = null;
		rss[0] = null;
        stmt = null;
        fieldinfos = null;
        metaData = null;
        // An external executor that also implements Closeable is closed here, with errors only
        // printed.
        if (outExecutor != null && outExecutor instanceof Closeable)
        {
            try {
            	((Closeable)outExecutor).close();
            } catch (Exception e) { e.printStackTrace(); }
        }
        outExecutor = null;
        outRunEvent = null;
    }

    /**
     * 移动指针到第一行
     */
    public void first() throws DBException {
        // 判断是否已经关闭
        if (!isActive())
            throw new DBException("数据集尚未打开，无法调用first操作");
        // 判断是不是在第一行
        if (isFirst)
            return;
        
        // Result set and statement are closed and the query runs again instead of rewinding; after
        // reading 10 rows, for example, first() re-executes and the buffer restarts at row 1.
        try {
            rs.close();
            stmt.close();
            
            // 重新打开
            String oldDefine = dsDef.getDefineText();
            try {
                // Reopens the same way the data set was opened: executeQuery, or the stored
                // executor with its saved event.
                if (outExecutor == null)
                    rs = executeQuery();
                else
                {
                    SQLExecuter.SQLRunResult result = 
                        outExecutor.runSQL(
                            dsDef.getQuerySQL(), outRunEvent);
                    if (result == null || result.stmt == null || result.dataset == null)
                        throw new DBException(
                            "SQL执行类返回执行结果错误（"+dsDef.getName()+")");
                    rs = result.dataset;
                    stmt = result.stmt;
                }
            } finally {
                dsDef.setDefineText(oldDefine);
            }
            // Swapping rss[0] lets the existing record buffer continue on the new rows.
            rss[0] = rs;
            isFirst = true;
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    public boolean isActive() { return rs != null; }
}
