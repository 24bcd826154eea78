/*
 * Paged variant of the result-set data set: the query runs on a scrollable, read-only statement,
 * so first() can place the cursor at the page's first row and getNextRecord can stop at the page's
 * last row. The page bounds firstRowNum and lastRowNum are inherited, and zero means no bound.
 * Apart from the scrollable statement, the query is preprocessed, filtered and bound the same way
 * as in ResultSetInputDataSet.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.filter.DataFilterException;
import com.cyvonia.ezReport.data.filter.DataFilterProcessor;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputRecordBuffer;
import com.cyvonia.sql.SQLPretreatment;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//处理数据库分页处理的输入数据集
public class SQLServerInputDataSet extends PagedDataSetInputDataSet
{
	public SQLServerInputDataSet(Connection conn, Report report, DataSetDef dsDef)
	{
		super(conn, report, dsDef);
	}

	//执行SELECT查询，结果集可滚动以便定位到分页起始行
	protected ResultSet executeQuery() throws SQLException, DBException
	{
		SQLPretreatment pretreatment = new SQLPretreatment(dsDef.getQuerySQL());
		pretreatment.execute();

		dsDef.setDefineText(pretreatment.getSQL()); //设置SQL Definition为解析后的SQL文本
		if (dfProcessor != null)
			dfProcessor.dropViews(); // views of the previous run (first() re-runs the query)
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
		if (paramNames.length == 0)
		{
			// A scrollable type is required because first() calls beforeFirst and absolute, which
			// forward-only result sets do not support.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			resultSet = stmt.executeQuery(requestSQL);
		}
		else
		{
			pstmt = conn.prepareStatement(requestSQL, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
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

	public void first() throws DBException
	{
		// The base rewinds by re-running the query, after which the cursor is moved to the page
		// start.
		super.first();

		try
		{
			// With no start bound the cursor goes before the first row; otherwise absolute places
			// it on that row, for example row 20 for firstRowNum 20.
			if (this.firstRowNum == 0 || firstRowNum == 0)
				rs.beforeFirst();
			else
				rs.absolute(firstRowNum);
		}
		catch (SQLException ex)
		{
			throw new DBException(ex);
		}
	}

	protected boolean getNextRecord(InputRecordBuffer recordbuffer) throws DBException
	{
		try
		{
			// Reads continue only while the next row number stays within the last bound; for
			// example, with lastRowNum 40 and the cursor on row 40, 41 > 40 ends the page.
			if (this.lastRowNum == 0 || rs.getRow() + 1 <= lastRowNum)
				return super.getNextRecord(recordbuffer);
			else
				return false;
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
	}

}
