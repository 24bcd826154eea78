/*
 * Opens a report data set as a JDBC result set and exposes its rows and column metadata to the
 * InputDataSet base. internalOpen first gives an optional external class, named in the data set
 * definition, the chance to rewrite the SQL or run it itself. Otherwise the query is preprocessed,
 * passed through a DataFilterProcessor, and run as a plain or prepared statement whose parameters
 * are bound from the report's parameters. The definition text is overwritten during a run and
 * restored afterwards. first() rewinds by re-running the query, and internalClose releases the
 * filter views, result set, statement, connection and external executor.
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

public class ResultSetInputDataSet extends InputDataSet
{
	/**
	 * Current result set; the data set counts as open exactly while this is non-null.
	 */
	protected ResultSet rs;
	/**
	 * Single-slot array kept in step with rs, so the array handed to the record buffer holds the
	 * current result set.
	 */
	private ResultSet[] rss;

	private FieldInfoList fieldinfos;

	private InputDataSetMetaData metaData;

	/**
	 * True right after open or rewind and cleared by the first read, so first() can skip
	 * re-running the query when nothing has been read yet.
	 */
	private boolean isFirst;

	/** JDBC 连接 */
	protected Connection conn;

	/** JDBC中的执行器 */
	protected Statement stmt;

	protected Report report;
	protected DataSetDef dsDef;

	/**
	 * Kept only when an external SQLExecuter produced the result, so first() re-runs through the
	 * same executor with the same event.
	 */
	private SQLExecuter outExecutor;
	private DataInitEvent outRunEvent;

	/**
	 * Kept between runs so its views can be dropped before the next run or on close.
	 */
	DataFilterProcessor dfProcessor; //过滤器处理器

	private void checkActive() throws DBException
	{
		if (!this.isActive())
			throw new DBException("数据集尚未打开！");
	}

	private int getType(int sqltype)
	{
		return DataTypes.fromJavaSQLType(sqltype);
	}

	/**
	 * Rebuilds the list from the result set metadata; JDBC columns are 1-based, so offset i is the
	 * column index used to read values. Type code 8 is folded into code 3 with zero decimals. If
	 * the definition declares fields, a code-3 column with no decimals whose declared field has
	 * data type 5 is switched to 5; for example, a scale-0 column "QTY" declared as type 5 ends up
	 * as type 5. Any failure is wrapped in DBException.
	 */
	private void readMetaData(FieldInfoList fieldinfos) throws DBException
	{
		try
		{
			fieldinfos.clear();
			ResultSetMetaData rsmdout = rs.getMetaData();
			for (int i = 1; i <= rsmdout.getColumnCount(); i++)
			{
				FieldInfo fi = fieldinfos.add();
				fi.name = rsmdout.getColumnName(i);
				fi.type = getType(rsmdout.getColumnType(i));
				fi.offset = i;
				switch (fi.type) {
				case 3:
					fi.decimal = rsmdout.getScale(i);
					break;
				case 8:
					fi.type = 3;
					fi.decimal = 0;
					break;
				}
				// Precision is read for every column, whatever type it ended up with.
				fi.prec = rsmdout.getPrecision(i);
			}

			if (dsDef.getFields().size() > 0)
			{
				//按数据集字段定义调整无小数位的数值字段类型
				for (int i = 0; i < fieldinfos.size(); ++i)
				{
					FieldInfo fi = fieldinfos.get(i);
					if (fi.type == 3 && fi.decimal == 0 && dsDef.getFields().find(fi.name) != null && dsDef.getFields().find(fi.name).getDataType() == 5)
					{
						fi.type = 5;
					}
				}

			}
		}
		catch (Exception e)
		{
			throw new DBException(e);
		}
	}

	public ResultSetInputDataSet(Connection conn, Report report, DataSetDef dsDef)
	{
		super();
		this.conn = conn;
		this.report = report;
		this.dsDef = dsDef;

		rss = new ResultSet[1];
	}

	public InputDataSetMetaData getMetaData() throws DBException
	{
		checkActive();
		// Built lazily from the current field list; internalOpen also builds it eagerly after each
		// open.
		if (metaData == null)
			metaData = new DBaseInputDataSetMetaData(fieldinfos);
		return metaData;
	}

	protected boolean getNextRecord(InputRecordBuffer recordbuffer) throws DBException
	{
		checkActive();
		isFirst = false;
		return recordbuffer.readRecord(null);
	}

	protected void initFields(FieldInfoList fieldinfos) throws DBException
	{
		this.fieldinfos = fieldinfos;

		// Can run before a result set exists; in that case only the list is stored, and
		// internalOpen fills it later.
		if (rs != null)
			readMetaData(fieldinfos);

	}

	//执行SELECT查询
	protected ResultSet executeQuery() throws SQLException, DBException
	{
		return runReportSQL(dsDef.getQuerySQL());
	}

	//执行指定的SQL报表数据集
	protected ResultSet runReportSQL(String sql) throws SQLException, DBException
	{
		SQLPretreatment pretreatment = new SQLPretreatment(sql);
		pretreatment.execute();
		// Overwrites the definition text with the preprocessed SQL so the filter processor built
		// from dsDef sees it; internalOpen and first() restore the original text.
		dsDef.setDefineText(pretreatment.getSQL()); //设置SQL Definition为解析后的SQL文本
		// Views created by a previous run, for example before a first() rewind, are dropped before
		// a new processor replaces this one.
		if (dfProcessor != null)
		{
			dfProcessor.dropViews();
		}
		dfProcessor = new DataFilterProcessor(report, dsDef);
		try
		{
			dfProcessor.processFilter();
		}
		catch (DataFilterException ex)
		{
			throw new DBException("数据过滤处理失败", ex);
		}
		String requestSQL = dfProcessor.getRequestSQL(); //获取要执行的SQL语句

		String[] paramNames = pretreatment.getParamNames();

		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		// Without parameters a plain statement is used; otherwise parameters are bound in the
		// order preprocessing found them, at JDBC index i + 1. stmt holds either kind so close can
		// release it.
		if (paramNames.length == 0)
		{
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(requestSQL);
		}
		else
		{
			pstmt = conn.prepareStatement(requestSQL);
			stmt = pstmt;
			for (int i = 0; i < paramNames.length; i++)
			{
				if (StringUtils.isEmpty(paramNames[i]))
				{
					throw new DBException("数据集SQL语句中含有未命名的参数（" + dsDef.getName() + ")");
				}

				Parameter parameter = report.getParameters().find(paramNames[i]);
				if (parameter == null)
				{
					throw new DBException("数据集[" + dsDef.getName() + "]中引用了未知的参数：" + paramNames[i]);
				}

				ResultSetInputDataSet.setStmtParam(pstmt, i + 1, parameter);
			}

			resultSet = pstmt.executeQuery();
		}

		return resultSet;

	}

	/**
	 * Static variant used without an instance: the preprocessed SQL goes to the processor
	 * constructor instead of into dsDef. The caller receives the statement and result set to
	 * close, and the filter views are dropped in finally, on success or failure.
	 */
	public static SQLExecuter.SQLRunResult runSQL(String sql, Report report, DataSetDef dsDef, Connection conn) throws DBException, SQLException
	{
		SQLPretreatment pretreatment = new SQLPretreatment(sql);
		pretreatment.execute();

		DataFilterProcessor dfProcessor = new DataFilterProcessor(report, dsDef, pretreatment.getSQL());
		try
		{
			dfProcessor.processFilter();
			String requestSQL = dfProcessor.getRequestSQL(); //获取要执行的SQL语句

			String[] paramNames = pretreatment.getParamNames();

			PreparedStatement pstmt = null;
			ResultSet resultSet = null;
			if (paramNames.length == 0)
			{
				Statement stmt = conn.createStatement();
				resultSet = stmt.executeQuery(requestSQL);

				return new SQLExecuter.SQLRunResult(stmt, resultSet);
			}
			else
			{
				pstmt = conn.prepareStatement(requestSQL);
				for (int i = 0; i < paramNames.length; i++)
				{
					if (StringUtils.isEmpty(paramNames[i]))
					{
						throw new DBException("数据集SQL语句中含有未命名的参数（" + dsDef.getName() + ")");
					}

					Parameter parameter = report.getParameters().find(paramNames[i]);
					if (parameter == null)
					{
						throw new DBException("数据集[" + dsDef.getName() + "]中引用了未知的参数：" + paramNames[i]);
					}

					ResultSetInputDataSet.setStmtParam(pstmt, i + 1, parameter);
				}

				resultSet = pstmt.executeQuery();
				return new SQLExecuter.SQLRunResult(pstmt, resultSet);
			}
		}
		catch (DataFilterException ex)
		{
			throw new DBException(ex);
		}
		finally
		{
			dfProcessor.dropViews();
		}

	}

	//设置Statement对象的数据参数
	protected static void setStmtParam(PreparedStatement pstmt, int index, Parameter parameter) throws SQLException, DBException
	{
		// Null parameters are bound with setNull, using the SQL type mapped from the parameter's
		// data type. Otherwise the data type code picks the setter; dates are converted to
		// java.sql.Date from their millisecond value, and unsupported codes throw.
		if (parameter.isNull())
		{
			int sqlType = DataTypes.toJavaSQLType(parameter.getDataType());
			pstmt.setNull(index, sqlType);
		}
		else
		{
			switch (parameter.getDataType()) {
			case 5:
				pstmt.setInt(index, parameter.getInt());
				break;
			case 3:
				pstmt.setDouble(index, parameter.getDouble());
				break;
			case 2:
				Date date = parameter.getDate();
				if (date == null)
				{
					pstmt.setDate(index, null);
				}
				else
				{
					pstmt.setDate(index, new java.sql.Date(date.getTime()));
				}
				break;
			case 1:
				pstmt.setBoolean(index, parameter.getBoolean());
				break;
			case 6:
				pstmt.setString(index, parameter.getValue());
				break;
			case 8:
				pstmt.setLong(index, parameter.getLong());
				break;
			default:
				throw new DBException("参数[" + parameter.getName() + "]不能作为数据集参数，类型未被支持");
			}
		}
	}

	/*
	 * 调用外部处理器进行SQL处理
	 */
	protected boolean callOutProcessor() throws DBException
	{
		outExecutor = null;
		outRunEvent = null;

		// Element 0 is the class name and element 1 is passed into each DataInitEvent. An empty
		// name means there is no external processor, and the normal query runs.
		String[] clsInfo = dsDef.getJavaClassInfo();
		if (clsInfo[0] == null || clsInfo[0].length() == 0)
			return false;

		boolean hasInf = false;
		Object processor = null;
		try
		{
			processor = InitiatorFactory.create(clsInfo[0]);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class is only logged; returning false lets the ordinary query run instead.
			System.err.println("数据集[" + dsDef.getName() + "]指定初始化类(" + clsInfo[0] + ")没有找到，无法进行初始化");
			return false;
		}
		catch (InstantiationException e)
		{
			throw new DBException("创建数据集初始化类(" + clsInfo[0] + ")失败", e);
		}
		catch (IllegalAccessException e)
		{
			throw new DBException("创建数据集初始化类(" + clsInfo[0] + ")失败", e);
		}

		// A replacer's non-empty SQL becomes the definition text; the caller restores the original
		// text once the run finishes.
		if (processor instanceof SQLReplacer)
		{
			hasInf = true;
			String newSQL = ((SQLReplacer) processor).tryReplaceSQL(dsDef.getQuerySQL(), new DataInitEvent(report, dsDef, clsInfo[1]));
			if (newSQL != null && newSQL.length() != 0) //返回了有效的SQL语句
			{
				dsDef.setDefineText(newSQL); //设置SQL Definition为新的SQL文本
			}
		}

		// A class may implement both interfaces; the executor then runs after the replacer has
		// changed the definition text.
		if (processor instanceof SQLExecuter)
		{
			hasInf = true;
			SQLExecuter executer = (SQLExecuter) processor;

			DataInitEvent initEvent = new DataInitEvent(report, dsDef, clsInfo[1]);
			SQLExecuter.SQLRunResult result = executer.runSQL(dsDef.getQuerySQL(), initEvent);
			// A null result means the executor declined, so the caller falls back to the normal
			// query; a result with a missing statement or data set is an error.
			if (result == null)
				return false;
			else
			{
				if (result.stmt == null || result.dataset == null)
					throw new DBException("SQL执行类(" + clsInfo[0] + ")返回执行结果错误");

				//Statement需要保留，以便取数完毕后释放
				stmt = result.stmt;
				rs = result.dataset;

				outExecutor = executer;
				outRunEvent = initEvent;
				//对于SQL执行器类，已经将结果集对象rs创建好，直接返回即可
				return true;
			}
		}

		// A class that implements neither interface is rejected. Otherwise false is returned,
		// meaning the normal query must still run.
		if (!hasInf)
		{
			throw new DBException("数据集初始化类(" + clsInfo[0] + ")没有实现任何相关接口");
		}
		else
			return false;
	}

	protected InputRecordBuffer internalOpen() throws DBException
	{
		// Opening twice returns the existing buffer instead of running the query again.
		if (this.isActive())
			return super.recordBuffer();

		String defText = dsDef.getDefineText();
		try {
			//如果使用SQL执行器，里面已经创建了rs，不用再重复创建
			if (!callOutProcessor())
			{
				try
				{
					rs = executeQuery();
				}
				catch (Exception ex)
				{
					// The statement created before the failure is closed. Errors while closing it
					// are only printed, so the original failure is the one thrown.
					try
					{
						if (stmt != null)
							stmt.close();
					}
					catch (Exception ex1)
					{
						ex1.printStackTrace();
					}
					throw new DBException("执行SQL失败：" + dsDef.getQuerySQL(), ex);
				}
			}
		}
		finally
		{
			//恢复数据集本身的查询SQL语句，因为有可能已经修改为参数处理之后的SQL而不能再次使用
			dsDef.setDefineText(defText);
		}

		if (rs == null)
		{
			throw new DBException("打开数据集" + dsDef.getName() + "失败：" + dsDef.getQuerySQL());
		}
		rss[0] = rs;

		// Reads the column metadata into the current field list, then rebuilds the metadata
		// wrapper from it.
		initFields(fieldinfos);
		metaData = new DBaseInputDataSetMetaData(fieldinfos);

		this.isFirst = true;

		return new ResultSetRecordBuffer(rss, fieldinfos);
	}

	/**
	 * Each release step prints its own errors and continues, so one failing close does not stop
	 * the others. The connection passed to the constructor is closed along with the statement, and
	 * only when a statement exists.
	 */
	protected void internalClose() throws DBException
	{
		if (dfProcessor != null)
		{
			dfProcessor.dropViews();
		}

		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (stmt != null)
		{
			try
			{
				stmt.close();
				conn.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Clearing rs makes isActive false, so a later internalOpen runs the query afresh.
		rs = null;
		rss[0] = null;
		stmt = null;

		fieldinfos = null;
		metaData = null;

		if (outExecutor != null && outExecutor instanceof Closeable)
		{
			try
			{
				((Closeable) outExecutor).close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		outExecutor = null;
		outRunEvent = null;
	}

	public void first() throws DBException
	{
		if (!this.isActive())
			throw new DBException("数据集尚未打开，无法调用first操作");

		// Nothing has been read since open or the last rewind, so the cursor is already at the
		// start.
		if (this.isFirst)
			return;

		try
		{
			// A JDBC result set is rewound here by closing it and running the query again.
			rs.close();
			stmt.close();

			String defText = dsDef.getDefineText();
			try
			{
				// Without a saved executor, the external class is consulted again, so a replacer's
				// SQL or a newly returned executor result applies to the re-run.
				if (outExecutor == null)
				{
					if (!callOutProcessor()) // a SQLReplacer's SQL is applied again for the re-run
						rs = executeQuery();
				}
				else
				{
					// A saved executor is re-run with the same event that produced the first
					// result.
					SQLExecuter.SQLRunResult result = outExecutor.runSQL(dsDef.getQuerySQL(), outRunEvent);
					if (result == null || result.stmt == null || result.dataset == null)
						throw new DBException("SQL执行类返回执行结果错误（" + dsDef.getName() + ")");
					rs = result.dataset;
					stmt = result.stmt;
				}
			}
			finally
			{
				dsDef.setDefineText(defText);
			}
			this.rss[0] = rs;

			this.isFirst = true;
		}
		catch (SQLException ex)
		{
			throw new DBException(ex);
		}
	}

	public boolean isActive()
	{
		// Being open is defined solely by having a result set, which is set by internalOpen and
		// first() and cleared by internalClose.
		return this.rs != null;
	}
}
