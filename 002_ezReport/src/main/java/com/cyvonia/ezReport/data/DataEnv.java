package com.cyvonia.ezReport.data;

import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.InputDataSet;

/**
 * <p>Title: ezWork/ReportCalc</p>
 *
 * <p>Description: 报表计算系统之数据接口</p>
 *
 */
public interface DataEnv {
	
	/**
	 * Key for getProperty. The value comes back as Object, so the caller has to know its type and
	 * cast it. This interface fixes neither that type nor a value for when the property is absent.
	 */
	public static final String PROP_DATAPAGESTART = "DataPageStart";

	/**
	 * 初始化数据环境
	 */
	public void initialize(Report report) throws DataException;

	/**
	 * 注销数据环境
	 */
	public void unInitialize() throws DataException;

	/**
	 * 判断指定的数据集（名）是否存在
	 * @param dataSetName
	 */
	public boolean dataSetExists(String dataSetName);

	/**
	 * 创建一个数据集
	 * @param dataSetName
	 */
	public InputDataSet createDataSet(String dataSetName) throws
			DataException;

	/**
	 * 获取数据集个数
	 */
	public int getDatasetCount();

	/**
	 * 获取第i个数据集名称
	 * @param i int
	 * @return String
	 */
	public String getDataSetName(int i);

	/**
	 * 根据序号获取不同的数据集
	 * @param i int
	 * @return InputDataSet
	 */
	public InputDataSet getDataSet(int i) throws DataException;

	/**
	 * 根据数据集名称(创建)获取之前创建的数据集
	 * @param dataSetName
	 */
	public InputDataSet getDataSet(String dataSetName)
			throws DataException;

	/**
	 * 关闭指定数据集
	 * @param dataSetName
	 */
	public void closeDataSet(String dataSetName);

	/**
	 * 关闭所有数据集
	 */
	public void closeAllDataSet();

	/**
	 * 根据属性名取得数据环境相关属性.
	 * @param name 属性名
	 * @return 属性值
	 */
	public Object getProperty(String name);

}
