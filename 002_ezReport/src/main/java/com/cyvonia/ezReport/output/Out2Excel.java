package com.cyvonia.ezReport.output;

import com.cyvonia.grid.GridData;

import java.io.ByteArrayOutputStream;

/**
 * Excel导出器
 */
public class Out2Excel {
	public String errorMsg = null;

	protected java.io.ByteArrayOutputStream byteArrOutStream;

	public Out2Excel() {
		byteArrOutStream = new java.io.ByteArrayOutputStream();
	}

	/**
	 * 获得输出字节流
	 * 
	 * @return 输出字节流
	 */
	public java.io.ByteArrayOutputStream getOutStream() {
		return byteArrOutStream;
	}

	/**
	 * 设置输出从第index行开始输出 
	 * @param index 开始序号
	 */
	public void setFromRowIndex(int index) {
		// 未实现
	}

	/**
	 * 设置输出从第index列开始输出 
	 * @param index 开始序号
	 */
	public void setFromColIndex(int index) {
		// 未实现
	}
	
	/**
	 * 设置输出报表的ROW和COL均指定所在行列开始
	 * @param index 开始序号（1开始）
	 */
	public void setFromRowcolIndex(int index) {
		// 未实现
	}
	
	/**
	 * 设置是否输出背景颜色
	 * @param b 是否输出
	 */
	public void setExportBGColor(boolean b) {
		// 未实现
	}

	/**
	 * 导出单张表到Excel文件
	 * @param sheetName 工作表名（未使用）
	 * @param grid 表格
	 * @return 是否生成成功
	 */
	public boolean exportSingleTable(String sheetName, GridData grid) {
		// sheetName is not passed on. No title row is written and column sizes are adjusted
		// automatically.
		ExcelExportor excelEx = new ExcelExportor(null, grid);
		excelEx.setAddTitle(false);
		excelEx.setAutoAdjust(true);
		try {
			// Output is appended to the shared stream, so a second export follows the first one's
			// bytes.
			excelEx.export(this.byteArrOutStream);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 去除输入字符串中的逗号
	 * @param sourceString 输入字符串
	 * @return 不含逗号的字符串
	 */
	public static String commaTrim(String sourceString)
	{
		// Drops every comma, e.g. "1,234,567" gives "1234567". A null input throws
		// NullPointerException.
		StringBuffer result = new StringBuffer();
		for(int i=0;i < sourceString.length();i++)
		{
			if(sourceString.charAt(i)!=',')
				result.append(sourceString.charAt(i));
		}
		return result.toString();
	}

}
