package com.cyvonia.ezReport.input;

import com.cyvonia.sql.InputDataSet;

/**
 *  记录键值算法
 */
public interface RecordKeyExtractor {

	//从数据集的当前记录中取主键
	String  extractRecordKey(String primary, InputDataSet ds) throws Exception;
}
