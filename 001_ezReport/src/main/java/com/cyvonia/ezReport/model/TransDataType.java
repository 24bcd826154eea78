/*
 * Static mappings from brt data type codes to ezreport codes and to Syntax codes; the private
 * constructor prevents instances.
 */
package com.cyvonia.ezReport.model;

/**
 * 转换brt数据类型到正确的ezreport的数据类型
 *
 */
public class TransDataType {

	private TransDataType() {
	}

	/**
	 * 把brt类型的数据转换为ezreport中的数据类型
	 *
	 * @param type
	 *            brt类型
	 * @return ezreport类型
	 */
	public static int toEzReportDT(int type) {
		// For example, 1 maps to 5; an unlisted code such as 4 falls through to 0, the same as
		// code 0.
		int ret = 0;
		switch (type) {
		case 0:
			ret = 0;
			break;
		case 1:
			ret = 5;
			break;
		case 2:
			ret = 3;
			break;
		case 3:
			ret = 6;
			break;
		case 5:
			ret = 1;
			break;
		case 6:
			ret = 2;
			break;
		}
		return ret;
	}

	/**
	 * 将brt类型转换成Syntax类型
	 *
	 * @param value
	 *            brt类型
	 * @return Syntax类型
	 */
	public static int toSyntaxDT(int value) {
		// Codes 3, 5 and 8 all map to 1, so this mapping cannot be reversed; unlisted codes give
		// 0.
		int ret = 0;
		switch (value) {
		case 0:
			ret = 0;
			break;
		case 1:
			ret = 5;
			break;
		case 2:
			ret = 6;
			break;
		case 3:
		case 5:
		case 8:
			ret = 1;
			break;
		case 6:
			ret = 3;
			break;
		}
		return ret;
	}

}
