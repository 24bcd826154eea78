/*
 * Rewrites a data set's SQL so that each table the registered data filter gives a condition for is
 * read through a temporary view holding only the filtered rows. processFilter asks SQLProcessor
 * for the table names and asks the filter for one condition per table. It then swaps each filtered
 * table name for a generated view name and creates those views over a connection from the data
 * set's data source. viewNames, tableNames and tableFilters run in parallel by index. createdViews
 * records which views exist, so that dropViews can remove them again.
 */
package com.cyvonia.ezReport.data.filter;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.impl.DataEnvImpl;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.OrderGenerator;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DataFilterProcessor {
	/**
	 * Each generated view name is this prefix followed by OrderGenerator.newOrder().
	 */
	public final static String TMP_VIEW_PREFIX = "__VW_";

	private Report report;
	private DataSetDef dataSetDef;
	private DataFilter dataFilter;

	// 原始的sql语句，最终转换成过滤后的sql语句
	private String requestSQL;
	// 临时视图名，与tableNames、tableFilters一一对应
	private List viewNames;
	private List tableNames;
	private List tableFilters;
	// 已创建的临时视图名
	private String[] createdViews;
	private static final boolean useLog = false;

	public DataFilterProcessor(Report _report, DataSetDef _dataSetDef) {
		// With no SQL given, the data set's own definition text is the SQL to filter.
		this(_report, _dataSetDef, _dataSetDef.getDefineText());
	}

	public DataFilterProcessor(Report _report, DataSetDef _dataSetDef, String _sql) {
		report = _report;
		dataSetDef = _dataSetDef;
		// May be null; parseOriginalSQL then leaves the SQL unchanged.
		dataFilter = DataFilterManager.getDataFilter();
		requestSQL = _sql;
	}

	private Connection openConnection() throws SQLException, DataException {
		// A null data source and a null connection both end in the same SQLException.
		javax.sql.DataSource ds = DataEnvImpl.openDataSource(dataSetDef, report); // null: not registered
		Connection conn = ds == null ? null : ds.getConnection();
		if (conn == null)
			throw new SQLException("没有得到数据连接！");
		return conn;
	}

	/**
	 * 返回经过转化之后的sql语句
	 * @return
	 */
	public String getRequestSQL() {
		// Before processFilter runs this is the SQL passed in; after it runs, it is the rewritten
		// SQL.
		return requestSQL;
	}

	/**
	 * 获得过滤之后的sql语句，并创建临时视图
	 * @throws DataFilterException
	 */
	public void processFilter() throws DataFilterException {
		// The lists are rebuilt on every call, and parseOriginalSQL fills them.
		tableNames = new ArrayList();
		tableFilters = new ArrayList();
		viewNames = new ArrayList();
		// 首先计算出经过过滤的sql语句
		requestSQL = parseOriginalSQL();
		try {
			createViews();
		} catch (Exception e) {
			// Removes only the views that createViews recorded before the failure; requestSQL
			// keeps its rewritten text.
			dropViews();
			throw new DataFilterException("创建数据过滤视图失败", e);
		}
	}

	/**
	 * Returns the SQL unchanged when there is no filter, no table, no condition or only empty
	 * conditions. Example: tables [A, B] with conditions ["x>1", ""] record only A, and A in the
	 * SQL is replaced by a name like __VW_ plus an order number.
	 */
	private String parseOriginalSQL() throws DataFilterException {
		if (dataFilter == null)
			return requestSQL;
		SQLProcessor processor = new SQLProcessor(requestSQL);
		String[] tbl = processor.parseTableNames();
		if (tbl == null || tbl.length == 0)
			return requestSQL;

		String[] filters = dataFilter.getFilterConditions(report, dataSetDef, tbl);
		if (filters == null || filters.length == 0)
			return requestSQL;
		// The filter must return exactly one condition per parsed table, even if some are empty.
		if (tbl.length != filters.length)
			throw new DataFilterException("数据过滤接口返回条件失败，过滤条件数目无法对应");

		for (int i = 0; i < tbl.length; i++) {
			if (!StringUtils.isEmpty(filters[i])) {
				tableNames.add(tbl[i]);
				tableFilters.add(filters[i]);
				viewNames.add(new StringBuffer(TMP_VIEW_PREFIX).append(OrderGenerator.newOrder()).toString());
			}
		}
		if (tableNames.size() == 0)
			return requestSQL;
		return processor.replace((String[]) tableNames.toArray(new String[0]), (String[]) viewNames.toArray(new String[0]));
	}

	/**
	 * createdViews[i] is set only after its CREATE succeeds, so after a failure the later slots
	 * stay null and dropViews skips them.
	 */
	private void createViews() throws SQLException, DataException {
		if (viewNames.size() == 0) {
			createdViews = null;
			return;
		}
		createdViews = new String[viewNames.size()];
		StringBuffer buff = new StringBuffer();
		Connection conn = openConnection();
		try {
			Statement stmt = conn.createStatement();
			try {
				for (int i = 0; i < viewNames.size(); i++) {
					buff.setLength(0);
					// Builds, for example, CREATE VIEW __VW_n AS SELECT * FROM A WHERE x>1.
					buff.append("CREATE VIEW ").append(viewNames.get(i)).append(" AS SELECT * FROM ").append(tableNames.get(i));
					String filter = (String) this.tableFilters.get(i);
					if (!StringUtils.isEmpty(filter)) {
						buff.append(" WHERE ").append(filter);
					}
					stmt.execute(buff.toString());
					createdViews[i] = (String) viewNames.get(i);
				}
			} finally {
				stmt.close();
			}
		} finally {
			conn.close();
		}
	}

	/**
	 * 删除创建的临时视图
	 */
	public void dropViews() {
		// Nothing to drop if no view was created.
		if (createdViews == null || createdViews.length == 0)
			return;
		StringBuffer buff = new StringBuffer();
		try {
			Connection conn = openConnection();
			try {
				Statement stmt = conn.createStatement();
				try {
					for (int i = 0; i < createdViews.length; i++) {
						if (StringUtils.isEmpty(createdViews[i]))
							continue;
						buff.setLength(0);
						// viewNames.get(i) is the same name as createdViews[i], because both lists
						// are filled by the same index.
						buff.append("DROP VIEW ").append(viewNames.get(i));
						try {
							// A failed DROP is ignored so that the remaining views are still
							// dropped.
							stmt.execute(buff.toString());
						} catch (SQLException e) {
							// 删除失败时忽略
						}
						// Clearing the slot keeps a second call from dropping the same view again.
						createdViews[i] = null;
					}
				} finally {
					stmt.close();
				}
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			System.err.println("删除临时视图发生异常：");
			e.printStackTrace();
		}
	}

}
