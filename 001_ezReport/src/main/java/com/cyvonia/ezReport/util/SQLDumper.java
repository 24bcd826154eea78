/*
 * Implements SQLReplacer by printing a millisecond timestamp, the report's title and name, the
 * dataset name and the SQL text to standard output. It then returns the SQL unchanged, so the same
 * statement runs.
 */
package com.cyvonia.ezReport.util;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.processor.DataInitEvent;
import com.cyvonia.ezReport.data.processor.SQLReplacer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SQL语句输出工具类
 */
public class SQLDumper implements SQLReplacer {

	public String tryReplaceSQL(String sql, DataInitEvent event)
			throws DataException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss(SSS)");
		System.out.println("输出执行SQL语句["+dateFormat.format(new Date())+"]：");
		String rptName = event.getReport().getTitle() + "("+event.getReport().getName()+")";
		System.out.println("报表："+rptName);
		System.out.println("数据集："+event.getDatasetDef().getName());
		System.out.println("SQL：");
		System.out.println(sql);
		return sql;
	}
	
	

}
