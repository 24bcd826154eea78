package com.cyvonia.ezReport.data.filter;

import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;

/**
 * 数据过滤接口
 * <p>
 * 用来实现根据当前报表设置，对取数时使用的SQL语句进行过滤，确定哪些数据可以取、
 * 哪些数据不能取。
 * <p>
 * 工具中对所有的读数据<b>委托</b>给本接口实现。
 * <p>
 * 目前没有提供读数据的方法，因为所有的数据访问均<b>委托</b>给工具访问，
 * 但如果今后有数据访问控制，如果有必要可以修改或者扩充本接口。
 *
 */
public interface DataFilter {
	/**
	 * 解析过滤表达式（WHERE部分，无需包含where关键字）
	 * @param report		当前报表
	 * @param dataSetDef 当前被解析的数据集对象
	 * @param tableNames 所有取数部分的表名
	 * @return 如果后面的部分不需要过滤，则返回null，否则返回一个表达式的字符串
	 * @throws DataFilterException if error
	 */
	public String[] getFilterConditions(
		Report report,
		DataSetDef dataSetDef,
		String[] tableNames)
		throws DataFilterException;
}
