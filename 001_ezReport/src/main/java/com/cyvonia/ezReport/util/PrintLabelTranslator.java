/*
 * Turns a header or footer tag into text from the Report given at construction. Four tag names,
 * matched ignoring case, give the report's name, title, subtitle or money unit, with a null field
 * returned as an empty string.
 */
package com.cyvonia.ezReport.util;

import com.cyvonia.ezReport.report.Report;

/**
 * 将报表打印时页眉页脚中的标签翻译为报表对应的内容
 */

public class PrintLabelTranslator {
	
	private Report report ;
	
	public PrintLabelTranslator(Report report){
		this.report = report ;
	}

	/**
	 * 转换指定的标签
	 */
	public String translate(String tag){
		// null marks an unknown tag or a missing report, as distinct from an empty value.
		if(report == null) return null;
		if("RptName".equalsIgnoreCase(tag)) return report.getName() == null? "":report.getName();
		if("RptTitle".equalsIgnoreCase(tag)) return report.getTitle() == null? "":report.getTitle();
		if("RptSubTitle".equalsIgnoreCase(tag)) return report.getSubTitle() == null? "":report.getSubTitle();
		if("MoneyUnit".equalsIgnoreCase(tag)) return report.getMoneyUnit() == null? "":report.getMoneyUnit();
		return null ;
	}
}
