/*
 * Rewrites one data set's query so that each table the registered DataFilter restricts is read
 * through a temporary database view carrying that restriction. processFilter asks SQLProcessor for
 * the query's table names, asks the filter for one condition per table, fills three parallel lists
 * (table, condition, view name), has SQLProcessor swap the filtered table names for the view
 * names, then creates the views over a connection opened for the data set. getRequestSQL gives the
 * rewritten SQL afterwards. dropViews removes the views and must be called once the report no
 * longer needs them; processFilter also calls it itself when view creation fails.
 */
package com.cyvonia.ezReport.data.filter;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.impl.DataEnvImpl;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.OrderGenerator;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据过滤分析处理器
 * <p>
 * 对每个数据集进行分析，解析数据集SQL语句，
 * 如果需要对SQL语句进行数据过滤，则替换原SQL语句的表名，
 * 并更新requestSQL属性。
 *
 */
public class DataFilterProcessor {
	/**
	 * Each view is named with this prefix followed by a value from OrderGenerator.newOrder().
	 */
	public static final String TMP_VIEW_PREFIX = "__VW_";
	private Report report;
	private DataSetDef dataSetDef;
	private DataFilter dataFilter;
	
	/**
	 * Parallel lists: index i of tableNames, tableFilters and viewNames describe the same table,
	 * condition and view.
	 */
	private List viewNames, tableNames;
	private List tableFilters;
	private String requestSQL;
	
	/**
	 * The filter is captured at construction, so registering another filter later does not affect
	 * this instance.
	 */
	public DataFilterProcessor(Report report, DataSetDef dataSetDef) {
		this.report = report;
		this.dataSetDef = dataSetDef;
		dataFilter = DataFilterManager.getDataFilter();
	}
	
	private Connection openConnection()
		throws java.sql.SQLException, DataException {
		// A new connection is opened on each call; the caller must close it.
		Connection conn = DataEnvImpl.openDataSource(dataSetDef, report).getConnection();
		if (conn == null) {
			throw new java.sql.SQLException("没有得到数据连接！");
		}
		return conn;
	}
	
	public String getRequestSQL() {
		return requestSQL;
	}

	private static final boolean useLog = false;
	/**
	 * 处理数据过滤
	 *
	 */
	public void processFilter() throws DataFilterException {
		this.requestSQL = dataSetDef.getDefineText();
		tableNames = new ArrayList();
		tableFilters = new ArrayList();
		viewNames = new ArrayList();
		
		// Runs before createViews because it is what fills the lists that createViews reads.
		requestSQL = parseOriginalSQL();
		try {
			createViews();
		} catch (java.lang.Exception e) {
			// Drops whatever views were created before the failure, since createdViews records
			// only successful CREATE statements.
			dropViews();
			throw new DataFilterException("创建数据过滤视图失败", e);
		}
	}
	
	
	/**
	 * 分解原来SQL语句，得到表名
	 * @return 替换表名后的SQL，无需过滤时为原来的SQL
	 */
	private String parseOriginalSQL() throws DataFilterException {
		//如果没有指定数据过滤器实现，直接使用原来的SQL
		if (dataFilter == null) {
			return dataSetDef.getQuerySQL();
		}
		//解析SQL，得到所有表名
		SQLProcessor sp = new SQLProcessor(dataSetDef.getQuerySQL());
		String[] tableNameArray = sp.parseTableNames();
		//没有得到表名，直接使用原来的SQL
		if (tableNameArray == null || tableNameArray.length == 0) {
			return dataSetDef.getQuerySQL();
		}
		//根据表名得到每个表限制条件
		String[] filters = dataFilter.getFilterConditions(
			report,
			dataSetDef,
			tableNameArray);
		//如果没有限定条件，则直接使用原始SQL
		if (filters == null || filters.length == 0) {
			return dataSetDef.getQuerySQL();
		}
		//参数错误：对应的过滤条件数目不足
		if (tableNameArray.length != filters.length) {
			throw new DataFilterException("数据过滤接口返回条件失败，过滤条件数目无法对应");
		}
		//得到需要过滤的表名，相应的过滤字句，并更新临时视图名数组。
		for (int i = 0; i < tableNameArray.length; i++) {
			//只有当过滤条件不空时，才进行处理
			if (!StringUtils.isEmpty(filters[i])) {
				tableNames.add(tableNameArray[i]);
				tableFilters.add(filters[i]);
				viewNames.add(TMP_VIEW_PREFIX + OrderGenerator.newOrder());
			}
		}
		//如果没有需要过滤的表（所有表的过滤条件都为空），则直接返回原始SQL
		if (tableNames.size() == 0) {
			return dataSetDef.getQuerySQL();
		}
		//否则，替换SQL
		return sp.replace(
			(String[]) tableNames.toArray(new String[0]),
			(String[]) viewNames.toArray(new String[0]));
	}

	/**
	 * create views before report computing.
	 */
	private void createViews() throws java.sql.SQLException, DataException {
		// No views means createdViews is null, which also makes dropViews return at once.
		if (viewNames.size() == 0) {
			createdViews = null;
			return;
		} else {
			createdViews = new String[viewNames.size()];
		}
		StringBuffer sb = new StringBuffer();
		Connection conn = this.openConnection();
		try {
			java.sql.Statement stmt = conn.createStatement();

			try {
				for (int i = 0; i < viewNames.size(); i++) {
					sb.setLength(0);
					sb.append("CREATE VIEW ");
					sb.append(viewNames.get(i));
					sb.append(" AS SELECT * FROM ");
					sb.append(tableNames.get(i));
					String cond = (String) tableFilters.get(i);
					if (!StringUtils.isEmpty(cond)) {
						sb.append(" WHERE ");
						sb.append(cond);
					}
					// Builds e.g. CREATE VIEW __VW_n AS SELECT * FROM A WHERE X > 1; the name is
					// recorded only after execute succeeds.
					stmt.execute(sb.toString());
					createdViews[i] = (String)viewNames.get(i);
				}
			} finally {
				stmt.close();
			}
		} finally {
			conn.close();
		}
	}
	
	private String[] createdViews;
	/**
	 * drop views after report converting.
	 */
	public void dropViews() {
		if(createdViews == null || createdViews.length == 0){
			return;
		}
		StringBuffer sb = new StringBuffer();
		try {
			Connection conn = this.openConnection();
			try {
				java.sql.Statement stmt = conn.createStatement();
				try{
					for(int i = 0; i < createdViews.length; i++){
						// Entries left empty were never created, so no DROP is attempted for them.
						if(!StringUtils.isEmpty(createdViews[i])){
							sb.setLength(0);
							sb.append("DROP VIEW ");
							sb.append(viewNames.get(i));
							// Each DROP failure is ignored individually so the remaining views are
							// still dropped; clearing the entry stops a second call from retrying
							// it.
							try {
								stmt.execute(sb.toString());
							} catch (java.sql.SQLException e) {
							}
							createdViews[i] = null;
						}
					}
				} finally {
					stmt.close();
				}
			} finally {
				conn.close();
			}
		} catch (java.lang.Exception e) {
			System.err.println("删除临时视图发生异常：");
			e.printStackTrace();
		}
	}
}
