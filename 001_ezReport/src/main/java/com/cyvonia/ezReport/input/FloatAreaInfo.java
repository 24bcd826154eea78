/*
 * A CellField that covers a floating area's cell range. It is named after the defining cell's
 * column and row and collects the CellInfo objects that belong to it.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.grid.CellField;
import com.cyvonia.util.JqLib;

import java.util.ArrayList;

public class FloatAreaInfo extends CellField {
	private String name;
	private Cell floatDefine;
	private ArrayList floatCells = new ArrayList();
	
	public FloatAreaInfo(Cell cell) {
		super(cell.getRange().left,cell.getRange().top,cell.getRange().right,cell.getRange().bottom);
		floatDefine = cell;
		name = JqLib.colRowToString(cell.getCol(), cell.getRow()); 
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Cell getDefineCell() {
		return floatDefine;
	}
	
	public CellField getOldDataField() {
		// Builds a new CellField from the defining cell's range on each call, while
		// getNewDataField returns this object itself.
		return new CellField(floatDefine.getRange().left,floatDefine.getRange().top,floatDefine.getRange().right,floatDefine.getRange().bottom);
	}
	
	public CellField getNewDataField() {
		return this;
	}
	
	public int getCellCount() {
		return floatCells.size();
	}
	
	public CellInfo getCellInfo(int index) {
		return (CellInfo)floatCells.get(index);
	}
	
	public void addCellInfo(CellInfo ci) {
		// null is ignored; each added CellInfo is linked back to this area.
		if(ci!=null){
			floatCells.add(ci);
			ci.setFloatAreaInfo(this);
		}
	}
}
