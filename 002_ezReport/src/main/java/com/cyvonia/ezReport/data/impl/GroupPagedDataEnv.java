/*
 * Pages a report by groups of its master data set. getPageCount builds pageData once by running a
 * grouping query that counts rows per value of the group field, or per value of its first
 * characters. Neighbouring groups are then packed into pages: values within a page are joined by
 * commas and pages are separated by semicolons. loadPage gives one page's value list to the master
 * GroupPagedDataSetInputDataSet and reopens it. loadPage reads pageData, so getPageCount must have
 * run first.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.processor.SQLExecuter;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.DataSetDefList;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class GroupPagedDataEnv extends DataEnvImpl {

	protected InputDataSet createDBDataSet(DataSetDef dataSetDef) throws DataException {
		DataSource ds = dataSourceOf(dataSetDef);

		if (ds == null) {
			throw new DataException("数据源" + dataSetDef.getDataSourceName() + "没有注册");
		}

		Connection conn = null;
		try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			throw new DataException(e);
		}

		// The master data set is matched by name, ignoring case; every other data set gets a plain
		// ResultSetInputDataSet.
		if (dataSetDef.getName().equalsIgnoreCase(report.getDataSetDefs().getMasterDataSet()))
			return new GroupPagedDataSetInputDataSet(conn, report, dataSetDef);
		else
			return new ResultSetInputDataSet(conn, report, dataSetDef);
	}

	public void loadPage(int page) throws DataException, DBException, SQLException {
		GroupPagedDataSetInputDataSet dataSet = (GroupPagedDataSetInputDataSet) getDataSet(report.getDataSetDefs().getMasterDataSet());
		// A page of -1 keeps the data set's current page list and only reopens it.
		if (page >= pageData.length) {
			throw new DataException("页码超过最大页数！");
		}
		if (page > -1) {
			dataSet.pageData = pageData[page];
		}
		// isExecute is true only during this open, and finally resets it even when open throws.
		dataSet.isExecute = true;
		try {
			dataSet.open();
		} finally {
			dataSet.isExecute = false;
		}
	}

	public int getPageCount() throws SQLException, DBException {
		if (null == pageData) {
			initPageData();
		}
		return pageData.length;
	}

	/**
	 * 初始化pageData
	 * @throws DataException
	 * @throws DBException
	 * @throws SQLException
	 */
	private void initPageData() throws DataException, DBException, SQLException {
		DataSetDefList list = report.getDataSetDefs();
		DataSetDef dataSet = list.find(list.getMasterDataSet());
		DataSource ds = dataSourceOf(dataSet);
		Connection conn = ds.getConnection();
		SQLExecuter.SQLRunResult rs = null;
		StringBuffer retValBf = new StringBuffer();
		try {
		// The name decides below whether a prefix expression can be built and how empty groups are
		// handled.
		String productName = productName(conn);
		String groupField = list.getGroupField();
		int pageRecordCount = list.getPageRecordCount();
		// 前缀匹配只支持SqlServer、MySQL和oracle
		int matchCharCount = list.getMatchCharCount();
		// When matchCharCount is 0, the whole group field value is the grouping key.
		String matchField = ((matchCharCount == 0 ? groupField : getMatchField(productName, groupField, matchCharCount)));
		StringBuffer sqlBf = new StringBuffer();
		// Example: SELECT LEFT(T.code,2), COUNT(*) FROM (query) T GROUP BY LEFT(T.code,2) ORDER BY
		// LEFT(T.code,2).
		sqlBf.append("SELECT ").append(matchField).append(", COUNT(*) FROM (").append(dataSet.getQuerySQL()).append(") T GROUP BY ").append(matchField).append(" ORDER BY ").append(matchField);
		rs = ResultSetInputDataSet.runSQL(sqlBf.toString(), report, dataSet, conn);
		int counter = 0;
		while (rs.dataset.next()) {
			// 注意：当分组为空的时候（键相同），oracle和sqlserver的处理也是不一致的。
			String vStr = rs.dataset.getString(1);
			int n = rs.dataset.getInt(2);
			counter += n;
			// On databases other than Oracle, an empty group is expected as the first row. It is
			// written as an empty entry and ends with a semicolon if its count already reaches
			// pageRecordCount. An empty value in row 2 is skipped; in later rows a message is
			// printed and the value is packed like any other.
			if (StringUtils.isEmpty(vStr) && productName.indexOf("oracle") == -1) {
				if (rs.dataset.getRow() == 1) {// 非oracle环境下第一条记录为空分组的时候，认为有空分组集合（空分组集合需要最后处理）
					if (counter < pageRecordCount) {// 小类，不需要作为动态分组
						retValBf.append("").append(",");
					} else {
						retValBf.append("").append(";");
					}
					continue;
				} else {
					if (rs.dataset.getRow() == 2) {// 一般认为只会出现在第一行
						continue;
					} else {
						System.out.println("ezReport：不可预知的错误：空分组发生排序混乱！！");
					}
				}
			}
			// Trace with pageRecordCount 10 and groups A=4, B=5, C=3: A gives "A,", B gives "A,B,"
			// (9), and C reaches 12, so the last comma becomes a semicolon, "A,B;C," is formed and
			// counter restarts at 3. A single group of 15 arriving when counter is 0 ends its own
			// page: "D;".
			if (counter == pageRecordCount || (counter > pageRecordCount && counter == n)) {// 大类，作为动态分组
				counter = 0;
				retValBf.append(vStr).append(";");
			} else if (counter < pageRecordCount) {// 小类，不需要作为动态分组
				retValBf.append(vStr).append(",");
			} else {// 不是自然大类，但是作为一个动态分组
				retValBf.setCharAt(retValBf.length() - 1, ';');
				retValBf.append(vStr).append(",");
				counter = n;
			}
		}
		} finally {
			try {
				if (rs != null) {
					try {
						rs.dataset.close();
					} finally {
						rs.stmt.close();
					}
				}
			} finally {
				conn.close();
			}
		}
		// Drops the trailing separator and splits with limit -1 so that empty entries are kept;
		// "A,B;C," becomes ["A,B", "C"].
		int posDel = retValBf.length();
		if (posDel > 0) {
			retValBf.deleteCharAt(posDel - 1);
			pageData = retValBf.toString().split(";", -1);
		} else {
			pageData = new String[0];
		}
	}

	/**
	 * 获取前缀匹配分组
	 * @param productName
	 * @param groupField
	 * @param matchCharCount 
	 * @return
	 * @throws SQLException
	 * @throws DataException
	 */
	private String getMatchField(String productName, String groupField, int matchCharCount) throws SQLException, DataException {
		StringBuffer retValBf = new StringBuffer();
		if (productName.indexOf("sqlserver") != -1 || productName.indexOf("sql server") != -1 || productName.indexOf("mysql") != -1 || productName.indexOf("my sql") != -1) {
			retValBf.append("LEFT(T.").append(groupField).append(",").append(matchCharCount).append(")");
		} else if (productName.indexOf("oracle") != -1) {
			retValBf.append("SUBSTR(");
			retValBf.append("T.").append(groupField).append(", 1, ").append(matchCharCount).append(")");
		} else {
			throw new DataException("不支持主数据集[" + report.getDataSetDefs().getMasterDataSet() + "]所在的数据库类型!");
		}
		return retValBf.toString();
	}

	/**
	 * Null until initPageData runs; each entry is the comma-separated list of group values for one
	 * page.
	 */
	private String[] pageData = null;
}
