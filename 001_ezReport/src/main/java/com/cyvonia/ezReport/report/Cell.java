/*
 * Holds the definition of one report cell: its grid position, value expression, formatting, sort
 * and aggregation settings, and, for list-controlling cells, the float direction, expansion
 * condition and covered region. State moves between memory and an INI-style buffer through
 * loadFromIni and saveToIni. Both use the same key names under one section path and both branch on
 * isListController, so the region and float keys exist only for group or list cells. Setters
 * assign fields without checks. clone copies the range so a copy can be edited on its own.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;

public class Cell implements Serializable, Cloneable {

	// 单元格类型：正常单元格、带分组的列表控制单元格、不带分组的列表控制单元格
	public final static int CELL_TYPE_VALUE = 0;
	public final static int CELL_TYPE_GROUP = 1;
	public final static int CELL_TYPE_LIST = 2;

	// 列表浮动方向：行、列
	public final static int LIST_DIR_ROW = 0;
	public final static int LIST_DIR_COL = 1;

	// 展开项目排序类型
	public final static int ORDER_TYPE_NONE = 0; // 无序
	public final static int ORDER_TYPE_ASC = 1; // 正序
	public final static int ORDER_TYPE_DEC = 2; // 逆序

	// 列表控制单元格取值类型
	public final static int VALUE_KIND_NONE = 0; // 取第一个
	public final static int VALUE_KIND_SUM = 1; // 求和
	public final static int VALUE_KIND_ARG = 2; // 求平均
	public final static int VALUE_KIND_MAX = 3; // 求最大
	public final static int VALUE_KIND_MIN = 4; // 求最小
	public final static int VALUE_KIND_COUNT = 5; // 统计个数
	public final static int VALUE_KIND_FIRST = 6; // 取第一个
	public final static int VALUE_KIND_LAST = 7; // 取最后一个

	/**
	 * Key names read from and written to the INI section; renaming one makes previously saved
	 * reports load that field with its default instead.
	 */
	private static final String idt_name = "name"; // 单元格名称
	private static final String idt_col = "col"; // 列
	private static final String idt_row = "row"; // 行
	private static final String idt_expression = "expression"; // 表达式
	/**
	 * Stored under "floatdir" rather than a name matching the field; likewise "sorttype" and
	 * "sortexp" hold orderType and orderExpression.
	 */
	private static final String idt_listdirect = "floatdir"; // 浮动方向,
																// 0:行向浮动,
																// 1:列向浮动
	private static final String idt_listexp = "floatexp"; // 展开条件
	/**
	 * The four region keys are present only for list-controller cells; loadFromIni falls back to
	 * the cell's own column and row when they are missing.
	 */
	private static final String idt_rgnleft = "rgnleft";
	private static final String idt_rgntop = "rgntop";
	private static final String idt_rgnright = "rgnright";
	private static final String idt_rgnbottom = "rgnbottom";
	private static final String idt_celltype = "celltype";
	private static final String idt_valuekind = "valuekind";
	private static final String idt_formatstr = "formatstr";
	private static final String idt_ordertype = "sorttype";
	private static final String idt_orderexp = "sortexp";
	private static final String idt_condition = "condition";
	private static final String idt_cellscript = "cellscript";
	private static final String idt_measurepara = "measurepara";
	private static final String idt_hideemptyfloat = "hideemptyfloat";
	private static final String idt_minfloatrows = "minfloatrows";

	private String name; // 单元格名称
	private int cellType;// 单元格类型
	private int col; // 列
	private int row; // 行
	private int listDirect; // 浮动方向
	private String listExpression; // 列表查询条件
	/**
	 * Null for ordinary value cells after loadFromIni; for list controllers loadFromIni always
	 * builds a fresh CellRange from the region keys.
	 */
	private CellRange range; // 所占区域
	private String expression; // 取数表达式
	private String condition; // 取数条件
	private int orderType; // 展开项目排序类型
	private String orderExpression; // 展开项目排序表达式
	private String formatStr; // 格式
	private int valueKind; // 列表展开类型
	private String cellScript; // 单元格事件脚本
	private String measurePara; // 度量转换参数
	/**
	 * Like minFloatRows, this is read and written only for list-controller cells.
	 */
	private boolean hideEmptyFloat;// 隐藏无数据的列表
	private int minFloatRows; // 最小保留行数

	public String getName() {
		return name;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public String getCondition() {
		return condition;
	}

	public int getCellType() {
		return cellType;
	}

	public CellRange getRange() {
		return range;
	}

	public String getExpression() {
		return expression;
	}

	public int getValueKind() {
		return valueKind;
	}

	public int getListDirect() {
		return listDirect;
	}

	public String getListExpression() {
		return listExpression;
	}

	public String getOrderExpression() {
		return orderExpression;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getFormatStr() {
		return formatStr;
	}

	public String getCellScript() {
		return cellScript;
	}

	public String getMeasurePara() {
		return measurePara;
	}

	public boolean getHideEmptyFloat() {
		return hideEmptyFloat;
	}

	public int getMinFloatRows() {
		return minFloatRows;
	}

	public void setName(String value) {
		name = value;
	}

	public void setCol(int value) {
		col = value;
	}

	public void setRow(int value) {
		row = value;
	}

	public void setCondition(String value) {
		condition = value;
	}

	public void setCellType(int value) {
		cellType = value;
	}

	public void setRange(CellRange value) {
		range = value;
	}

	public void setExpression(String value) {
		expression = value;
	}

	public void setValueKind(int value) {
		valueKind = value;
	}

	public void setListDirect(int value) {
		listDirect = value;
	}

	public void setListExpression(String value) {
		listExpression = value;
	}

	public void setOrderExpression(String value) {
		orderExpression = value;
	}

	public void setOrderType(int value) {
		orderType = value;
	}

	public void setFormatStr(String value) {
		formatStr = value;
	}

	public void setCellScript(String value) {
		cellScript = value;
	}

	public void setMeasurePara(String value) {
		measurePara = value;
	}

	public void setHideEmptyFloat(boolean value) {
		hideEmptyFloat = value;
	}

	public void setMinFloatRows(int value) {
		minFloatRows = value;
	}

	/**
	 * Decides which optional keys are persisted: a cell typed 1 or 2 returns true, while type 0 or
	 * any other number returns false.
	 */
	public boolean isListController() {
		return (cellType == CELL_TYPE_LIST) || (cellType == CELL_TYPE_GROUP);
	}

	/**
	 * Reads every field from the section named by path, with defaults for absent keys: empty name,
	 * type 0, position 0,0 and null for strings. cellType is read first because the branch below
	 * depends on it.
	 */
	public void loadFromIni(String path, BufferIni ini) {
		name = ini.readString(path, idt_name, "");
		cellType = ini.readInteger(path, idt_celltype, CELL_TYPE_VALUE);
		col = ini.readInteger(path, idt_col, 0);
		row = ini.readInteger(path, idt_row, 0);
		expression = ini.readString(path, idt_expression, null);
		if (isListController()) {
			listDirect = ini.readInteger(path, idt_listdirect, LIST_DIR_ROW);
			listExpression = ini.readString(path, idt_listexp, null);
			// Each region edge defaults to the cell's own coordinate, so a group cell at column 3,
			// row 5 with no region keys gets the range 3,5 to 3,5, a single cell.
			range = new CellRange();
			range.left = ini.readInteger(path, idt_rgnleft, col);
			range.right = ini.readInteger(path, idt_rgnright, col);
			range.top = ini.readInteger(path, idt_rgntop, row);
			range.bottom = ini.readInteger(path, idt_rgnbottom, row);
			hideEmptyFloat = ini.readBoolean(path, idt_hideemptyfloat, false);
			minFloatRows = ini.readInteger(path, idt_minfloatrows, 0);
		} else {
			listDirect = LIST_DIR_ROW;
			listExpression = null;
			range = null;
		}
		valueKind = ini.readInteger(path, idt_valuekind, VALUE_KIND_NONE);
		formatStr = ini.readString(path, idt_formatstr, null);
		orderType = ini.readInteger(path, idt_ordertype, ORDER_TYPE_NONE);
		orderExpression = ini.readString(path, idt_orderexp, null);
		condition = ini.readString(path, idt_condition, null);
		cellScript = ini.readString(path, idt_cellscript, null);
		measurePara = ini.readString(path, idt_measurepara, null);
	}

	/**
	 * Mirrors loadFromIni key for key, so a save followed by a load restores the same values; for
	 * list controllers range must be set, since its four edges are written directly.
	 */
	public void saveToIni(String path, BufferIni ini) {
		ini.writeString(path, idt_name, name);
		ini.writeInteger(path, idt_celltype, cellType);
		ini.writeInteger(path, idt_col, col);
		ini.writeInteger(path, idt_row, row);
		ini.writeString(path, idt_expression, expression);
		// Ordinary cells omit the float and region keys entirely; on reload those come from
		// loadFromIni's else branch.
		if (isListController()) {
			ini.writeInteger(path, idt_listdirect, listDirect);
			ini.writeString(path, idt_listexp, listExpression);
			ini.writeInteger(path, idt_rgnleft, range.left);
			ini.writeInteger(path, idt_rgnright, range.right);
			ini.writeInteger(path, idt_rgntop, range.top);
			ini.writeInteger(path, idt_rgnbottom, range.bottom);
			ini.writeBoolean(path, idt_hideemptyfloat, hideEmptyFloat);
			ini.writeInteger(path, idt_minfloatrows, minFloatRows);
		}
		ini.writeInteger(path, idt_valuekind, valueKind);
		ini.writeString(path, idt_formatstr, formatStr);
		ini.writeInteger(path, idt_ordertype, orderType);
		ini.writeString(path, idt_orderexp, orderExpression);
		ini.writeString(path, idt_condition, condition);
		ini.writeString(path, idt_cellscript, cellScript);
		ini.writeString(path, idt_measurepara, measurePara);
	}

	/**
	 * Starts from Object.toString, so the text begins with the class name and identity hash; the
	 * range edges follow only when a range is set.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append(", cellType ");
		buffer.append(cellType);
		buffer.append(", col ");
		buffer.append(col);
		buffer.append(", row ");
		buffer.append(row);
		buffer.append(", expression ");
		buffer.append(expression);
		buffer.append(", listDirect ");
		buffer.append(listDirect);
		buffer.append(", listExpression ");
		buffer.append(listExpression);
		buffer.append(", range.left ");
		if (range != null) {
			buffer.append(range.left);
			buffer.append(", range.right ");
			buffer.append(range.right);
			buffer.append(", range.top ");
			buffer.append(range.top);
			buffer.append(", range.bottom ");
			buffer.append(range.bottom);
		}
		buffer.append(", valueKind ");
		buffer.append(valueKind);
		buffer.append(", formatStr ");
		buffer.append(formatStr);
		buffer.append(", orderExpression ");
		buffer.append(orderExpression);
		buffer.append(", condition ");
		buffer.append(condition);
		buffer.append(", cellScript ");
		buffer.append(cellScript);
		buffer.append(", measurePara ");
		buffer.append(measurePara);
		buffer.append(", hideemptyfloat ");
		buffer.append(hideEmptyFloat);
		buffer.append(", minfloatrows ");
		buffer.append(minFloatRows);
		return buffer.toString();
	}

	/**
	 * Field-by-field copy from Object.clone, with the mutable range cloned so changing the copy's
	 * region leaves this cell's region unchanged; strings are immutable and can be shared.
	 */
	public Object clone() {
		try {
			Cell instance = (Cell) super.clone();
			if (range != null)
				instance.range = (CellRange) this.range.clone();
			return instance;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
