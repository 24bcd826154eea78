package com.cyvonia.ezReport.engine;

import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.DataCell;

/**
 * Implementations report errors either by a nonzero return code or by throwing.
 */
public interface StatParseListener {

	/**
	 * 解析统计值
	 *
	 * @param fun DataCell 统计数据单元
	 * @param row CommonData 统计数据
	 * @return int 0:正常返回   others:计算出错
	 */
	public int parseStatValue(DataCell fun,CommonData row)throws Exception;
	
	/**
	 * 读取统计值
	 *
	 * @param fun DataCell 统计数据单元
	 * @param row CommonData 统计数据
	 * @return int 0:正常返回   others:计算出错
	 */
	public int readStatValue(DataCell fun,CommonData row)throws Exception;
}
