/*
 * Opens a report data set from either a JDBC call escape wrapped in braces or a plain query, and
 * returns a ResultSet that the base class then wraps. executeQuery uses isCallMode to choose. In
 * call mode, callProcedure prepares a CallableStatement, binds named report parameters, and treats
 * an unnamed placeholder as an out cursor. In query mode, callSimpleQuery runs the SQL. If the
 * result has one column of the type isSingleResultSet accepts, it looks at the first row and
 * returns any ResultSet found there. The outer result set is then kept in parentDS until
 * internalClose.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.db.DBMetaData;
import com.cyvonia.db.DBMetaDataFactory;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.DataTypes;
import com.cyvonia.sql.SQLPretreatment;
import com.cyvonia.util.StringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 存储过程输入数据集
 */
public class ProcedureInputDataSet extends ResultSetInputDataSet
{
    // Oracle的游标类型
    private static final int ORACLE_TYPE_CURSOR = -10;

    // 父ResultSet
    private ResultSet parentDS = null;

    /**
     * 构造函数
     * @param conn
     * @param report
     * @param dsDef
     */
    public ProcedureInputDataSet (
        Connection conn,
        Report report,
        DataSetDef dsDef)
    {
        // Only stores the connection, report and definition; nothing runs until the base
        // internalOpen calls executeQuery.
        super(conn, report, dsDef);
    }

    /**
     * Overrides the base query, so the pretreated define text and the data filter step don't apply
     * here; internalOpen treats a null return as a failure to open.
     */
    protected ResultSet executeQuery ()
        throws SQLException, DBException
    {
        // 判断是存储过程还是SELECT语句, 如果是以{开始并且以}结束, 则是存储过程,否则是SELECT语句 
        if (isCallMode())
            return callProcedure();
        // 使用增强的SELECT模式，支持返回一个单字段一行的sql执行结果为输入参数(类似于SubSelect)
        return callSimpleQuery();
    }

    /**
     * 判断是不是以{开始并且以}结束的存储过程调用
     * @return
     */
    private boolean isCallMode ()
    {
        String sql = dsDef.getQuerySQL();
        if (sql == null)
            return false;
        sql = sql.trim();
        // Only the trimmed ends are checked: text with spaces around a braced call still counts,
        // while text that merely contains braces does not.
        return sql.startsWith("{") && sql.endsWith("}");
    }

    /**
     * 调用简单数据库查询
     * @return
     * @throws SQLException
     */
    private ResultSet callSimpleQuery ()
        throws SQLException, DBException
    {
        SQLPretreatment sqlP = new SQLPretreatment(dsDef.getQuerySQL());
        sqlP.execute();
        String[] paramNames = sqlP.getParamNames();
        ResultSet rs;
        // With no placeholders, the original query text runs as it is on a plain Statement rather
        // than the pretreated text.
        if (paramNames.length == 0)
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(dsDef.getQuerySQL());
        }
        else
        {
            // 设置PreparedStatement参数
            PreparedStatement pStmt = conn.prepareStatement(sqlP.getSQL());
            stmt = pStmt;
            // The i-th name binds at JDBC position i + 1; an unnamed placeholder is rejected here,
            // unlike in callProcedure.
            for (int i = 0; i < paramNames.length; i++)
            {
                if (StringUtils.isEmpty(paramNames[i]))
                    throw new DBException(
                        "数据集SQL语句中含有未命名的参数（" + dsDef.getName() + ")");

                Parameter p = report.getParameters().find(paramNames[i]);
                if (p == null)
                    throw new DBException(
                        "数据集["
                            + dsDef.getName()
                            + "]中引用了未知的参数："
                            + paramNames[i]);

                setStmtParam(pStmt, i + 1, p);
            }
            // 执行查询
            rs = pStmt.executeQuery();
        }
        // 检查是否只有一个字段一行
        if (!isSingleResultSet(rs))
            return rs;
        // 有单一记录，判断返回值是否不为空
        if (!rs.next())
            return null;
        // Only the first row's single column is examined; an empty result or a null value returns
        // null, which internalOpen reports as an open failure.
        Object retval = rs.getObject(1);
        if (retval == null) // 为空，也不进行查询
            return null;
        // 返回值不为空
        if (retval instanceof ResultSet)
        {
            // 是ResultSet 则直接返回数据结果集
            parentDS = rs;
            // The outer result set must stay open while the returned cursor is read, so it is kept
            // and closed later in internalClose.
            return (ResultSet) retval;
        }
        // 不是返回ResultSet, 忽略当前结果集
        rs.close();
        if (stmt instanceof PreparedStatement)
            return ((PreparedStatement) stmt).executeQuery();
        return stmt.executeQuery(dsDef.getQuerySQL());
    }

    /**
     * 调用类存储过程
     * 只处理输出参数为一个REF_CURSOR的情况
     * @return ResultSet
     * @throws SQLException
     * @throws DBException
     */
    private ResultSet callProcedure ()
        throws SQLException, DBException
    {
        SQLPretreatment sqlP = new SQLPretreatment(dsDef.getQuerySQL());
        sqlP.execute();
        // 取参数
        String[] paramNames = sqlP.getParamNames();
        if (paramNames.length == 0)
            throw new DBException(
                "数据集["
                    + dsDef.getName()
                    + "]调用了存储过程，但没有指定任何调用参数");

        // stmt holds the callable so that the base internalClose and first() close it.
        CallableStatement cs = conn.prepareCall(sqlP.getSQL());
        stmt = cs;
        int returnValuePos = -1;
        for (int i = 0; i < paramNames.length; i++)
        {
            if (StringUtils.isEmpty(paramNames[i]))
            {
                // An unnamed placeholder marks the function return slot; if several are unnamed,
                // the last one wins. With names [unnamed, "a"], returnValuePos becomes 1 and a
                // binds at position 2.
                returnValuePos = i + 1;
                continue;
            }

            Parameter p = report.getParameters().find(paramNames[i]);
            if (p == null)
                throw new DBException(
                    "数据集["
                        + dsDef.getName()
                        + "]中引用了未知的参数："
                        + paramNames[i]);

            setStmtParam(cs, i + 1, p);
        }

        // Without an unnamed placeholder, the call must produce its rows directly through
        // executeQuery.
        if (returnValuePos == -1) // 不是函数返回结果集
            return cs.executeQuery();

        // The out slot is registered with the database-specific cursor type, and after execution
        // it is read back as an Object and cast to ResultSet.
        cs.registerOutParameter(returnValuePos, getReturnCursorType());
        cs.execute();
        return (ResultSet) cs.getObject(returnValuePos);
    }

    /**
     * 返回OUT型的游标的类型
     * @return int 参考java.sql.Types
     * @exception SQLException
     */
    private int getReturnCursorType ()
        throws SQLException
    {
        // Returns Types.OTHER when no metadata is available and for every database type except the
        // one mapped to the Oracle cursor code.
        DBMetaData mdata = DBMetaDataFactory.initDBMetaData(conn);
        if (mdata == null)
            return Types.OTHER;
        switch (mdata.databaseType())
        {
            case 2: // Oracle
                return ORACLE_TYPE_CURSOR;
        }
        return Types.OTHER;
    }

    /**
     * 检查查询结果集是不是只有一个字段并且是REF_CURSOR
     * @param rs ResultSet
     * @return boolean
     * @throws SQLException
     */
    private boolean isSingleResultSet (ResultSet rs)
        throws SQLException
    {
        ResultSetMetaData mdata = rs.getMetaData();
        // True only for exactly one column whose type maps to code 0 in DataTypes; a two-column
        // result, for example, returns false and callSimpleQuery hands it back unchanged.
        if (mdata.getColumnCount() != 1)
            return false;
        if (DataTypes.fromJavaSQLType(mdata.getColumnType(1)) != 0)
            return false;
        return true;
    }

    /**
     * 内部关闭连接
     */
    protected void internalClose ()
        throws DBException
    {
        // The base class closes its result set, statement and connection first; the outer result
        // set kept for a cursor column is closed afterwards, with errors only printed, and then
        // cleared so a second close skips it.
        super.internalClose();
        if (parentDS != null)
        {
            try
            {
                parentDS.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            parentDS = null;
        }
    }
}
