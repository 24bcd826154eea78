/*
 * Builds and runs the master query, optionally limited to a list of group values. When pageData
 * holds comma-separated values, the master query is wrapped and gets one OR clause per value, and
 * validate turns each value into an equality or prefix LIKE test. When pageData is null, the
 * master query runs unchanged. Opening is gated by isExecute.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.DataSetDefList;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * 设计备注：主数据集分组分页时所用的ResultSetInputDataSet
 */
public class GroupPagedDataSetInputDataSet extends ResultSetInputDataSet {

	/**
	 * Comma-separated group values for the current page; null runs the unfiltered master query.
	 */
	String pageData = null;
	
	/**
	 * False from construction, so open does nothing until this flag is set.
	 */
	boolean isExecute = false;
	
	/**
	 * 构造函数
	 * @param conn
	 * @param report
	 * @param dsDef
	 */
	public GroupPagedDataSetInputDataSet( Connection conn, Report report, DataSetDef dsDef) {
		super(conn,report, dsDef);
	}
	
	public ResultSet executeQuery() throws SQLException, DBException {
		String sql;
		DataSetDefList dsDefList = this.report.getDataSetDefs();
		DataSetDef masterDsDef = dsDefList.find( dsDefList.getMasterDataSet());
		//如果pageData不为空表示分页取得当前页数据集
		if(null != this.pageData){
			StringBuffer sqlBuff = new StringBuffer();
			// Starting with the always-false 1=2 lets every value add its own OR clause the same
			// way.
			sqlBuff.append("SELECT * FROM (").append( masterDsDef.getQuerySQL()).append(") T WHERE (1=2)");
			String groupField = new StringBuffer().append(" OR T.").append(dsDefList.getGroupField()).toString();
			// The -1 limit keeps trailing empty entries, so "A," yields "A" plus an empty value
			// that matches blank or null group fields.
			String[] datas = this.pageData.split(",", -1);
			// 分组字段参与匹配的字符数
			int matchCharCount = dsDefList.getMatchCharCount();
			for( int i = 0 ; i < datas.length ; i++){
				if(StringUtils.isEmpty(datas[i])){
					if(matchCharCount > 0){
						sqlBuff.append(groupField).append(" LIKE '");
						for ( int k = 0; k < matchCharCount; k++){
							sqlBuff.append(" ");
						}
						sqlBuff.append("%'");
					}
					sqlBuff.append(groupField).append(" = ''");
					sqlBuff.append(groupField).append(" IS NULL");
				}
				else{
					sqlBuff.append(groupField).append(validate(datas[i], matchCharCount));
				}
			}
			sql = sqlBuff.toString();
		}
		else{
			sql = masterDsDef.getQuerySQL();
		}
		return runReportSQL(sql);
	}
	
	public void open() throws DBException {
		if ( this.isExecute){
			super.open();
		}
	}

	/**
	 * 构造查询
	 * @param value
	 * @return
	 */
	private String validate(String value, int matchCharCount){
		String startToken, endToken, strValue;
		strValue = value;
		//获取构造匹配或者相等，匹配要做一般转义处理
		if(matchCharCount == 0 || strValue.length() < matchCharCount) {
			startToken = " = '";
			endToken = "'";
		}
		else {
			startToken = " LIKE '";
			if((strValue.indexOf("_") != -1) || (strValue.indexOf("%")) != -1) {
				endToken = "%' ESCAPE '!'";
				// Existing ! are doubled before _ and % get escaped, so the added escape
				// characters are not doubled again; "a_b" becomes LIKE 'a!_b%' ESCAPE '!'.
				if(strValue.indexOf("!") != -1)
					strValue = strValue.replaceAll("!", "!!");
				if(strValue.indexOf("_") != -1)
					strValue = strValue.replaceAll("_", "!_");
				if(strValue.indexOf("%") != -1)
					strValue = strValue.replaceAll("%", "!%");
			}
			else {
				endToken = "%'";
			}
		}
		// Quotes are doubled last, after LIKE escaping, so the value stays a valid SQL string
		// literal.
		if(strValue.indexOf("'") != -1) {
			strValue = strValue.replaceAll("'", "''");
		}
		
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append(startToken).append(strValue).append(endToken);
		return sqlBuff.toString();
	}
}
