/*
 * Wraps a report cell definition together with its result grid, its bound field and an optional
 * floating area. Each accessor first maps the definition's column and row to result-grid
 * positions. Through those positions it reads or writes cell data and record keys. The index
 * overloads address the index-th record of a floating area, and the versions without an index use
 * record 0.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.report.Cell;

import java.util.HashMap;

public class CellInfo {
	private Cell cellDef;
	private FieldInfo fieldInfo;
	private FloatAreaInfo floatAreaInfo;
	private ResultGridData resultGrid;
	/**
	 * A record key equal to this marker means the cell spans several records, and canInput then
	 * refuses input.
	 */
	public static final String MULTIPLE_RECORD_KEY = "~~~~"; //关于多条记录的关键字，定义为final！不要动！
	//绑定的主键信息
	private HashMap _BndingKey;

	public CellInfo(Cell _CellDef, ResultGridData _ResultGrid) {
		cellDef = _CellDef;
		resultGrid = _ResultGrid;
	}

	public Cell getCellDef() {
		return cellDef;
	}

	public FieldInfo getFieldInfo() {
		return fieldInfo;
	}

	public void setFieldInfo(FieldInfo _Field) {
		fieldInfo = _Field;
	}

	public FloatAreaInfo getFloatAreaInfo() {
		return floatAreaInfo;
	}

	public void setFloatAreaInfo(FloatAreaInfo _floatAreaInfo) {
		floatAreaInfo = _floatAreaInfo;
	}


	/**
	 * Input needs a bound field, an input method other than NONE, and a record-0 key that is not
	 * the multiple-record marker.
	 */
	public boolean canInput() {
		return fieldInfo != null && fieldInfo.getInputMethod() != FieldInfo.INPUT_METHOD_NONE && !MULTIPLE_RECORD_KEY.equals(getRecordKey());
	}

	/**
	 * Without a floating area the count is 1. List direction 1 counts original columns at the
	 * cell's column; any other direction counts original rows at its row.
	 */
	public int getCellRecordCount() {
		if (floatAreaInfo == null) {
			return 1;
		}
		if (floatAreaInfo.getDefineCell().getListDirect() == 1) {
			return resultGrid.getOldColCount(cellDef.getCol());
		} else {
			return resultGrid.getOldRowCount(cellDef.getRow());
		}
	}

	public String getCellData() {
		// Index 0 maps the definition's column and row to the first record's position in the
		// result grid.
		int col = resultGrid.calcNewColNum(cellDef.getCol(), 0);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), 0);
		return resultGrid.getCellData(col, row);
	}

	public void setCellData(String _Data) {
		int col = resultGrid.calcNewColNum(cellDef.getCol(), 0);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), 0);
		resultGrid.setCellData(col, row, _Data);
	}

	public String getCellData(int index) {
		int col = resultGrid.calcNewColNum(cellDef.getCol(), index);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), index);
		return resultGrid.getCellData(col, row);
	}

	public void setCellData(int index, String _Data) {
		int col = resultGrid.calcNewColNum(cellDef.getCol(), index);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), index);
		resultGrid.setCellData(col, row, _Data);
	}

	public String getRecordKey() {
		int col = resultGrid.calcNewColNum(cellDef.getCol(), 0);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), 0);
		return resultGrid.getCellKey(col, row);
	}

	public void setRecordKey(String _Key) {
		int col = resultGrid.calcNewColNum(cellDef.getCol(), 0);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), 0);
		resultGrid.setCellKey(col, row, _Key);
	}

	public String getRecordKey(int index) {
		int col = resultGrid.calcNewColNum(cellDef.getCol(), index);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), index);
		return resultGrid.getCellKey(col, row);
	}

	public void setRecordKey(int index, String _Key) {
		int col = resultGrid.calcNewColNum(cellDef.getCol(), index);
		int row = resultGrid.calcNewRowNum(cellDef.getRow(), index);
		resultGrid.setCellKey(col, row, _Key);
	}
	/**
	 * The map is stored and returned as given by setBindingKey.
	 */
	public HashMap getBindingKey() {
		return _BndingKey;
	}
	
	public void setBindingKey(HashMap bindingKey) {
		_BndingKey = bindingKey;
	}
}
