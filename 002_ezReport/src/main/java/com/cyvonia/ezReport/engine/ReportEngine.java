package com.cyvonia.ezReport.engine;

import com.cyvonia.grid.GridData;

/**
 * 报表生成引擎
 * 
 * */
public interface ReportEngine {
	
	/**
	 * 代表全页标识
	 */
	public final static int ALLPAGE_INDEX = -1;
	
	/**
	 * 获取总页数
	 * 
	 * @return int
	 */
	public int getPageCount() throws EngineException;
	
	/**
	 * 按照指定页码获取页面数据
	 * 
	 * @param iPage 页码
	 * @return GridData
	 */
	public GridData loadPage(int iPage) throws EngineException;

}
