/*
 * Holds per-cell-name overrides for column width, row height and minimum float rows, each -1 when
 * unset, and applies them to one cell of a Report's grid.
 */
package com.cyvonia.ezReport.util;

import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.Report;

public class ReportCellMap implements Cloneable{

	private String cellName ;
	
	private int height ;
	
	private int width ;
	private int minFloatRows;	
	public ReportCellMap(String cellName){
		this.cellName = cellName;
		height = -1;
		width = -1;
		minFloatRows = -1;
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int rowHeight) {
		this.height = rowHeight;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int colWidth) {
		this.width = colWidth;
	}

	public String getCellName() {
		return cellName;
	}
	public int getMinFloatRows(){
		return minFloatRows;
	}
	public void setMinFloatRows(int minFloatRows){
		this.minFloatRows = minFloatRows;
	}		
	
	public boolean isDefault(){
		return height == -1 && width == -1 && minFloatRows == -1;
	}
	
	/**
	 * A list controller gets the width on every column from range.left to range.right and the
	 * height on every row from range.top to range.bottom, both inclusive, plus minFloatRows when
	 * it is 0 or more. Any other cell gets only width on its own column and height on its own row.
	 * Widths and heights of 0 or less are ignored.
	 */
	public void applyTo(Report rpt, Cell cell){
		if(cell.isListController()){
			if(width > 0){
				for(int i = cell.getRange().left;i <= cell.getRange().right;i++)
					rpt.getGrid().setColWidths(i, width);
			}
			if (height > 0) {
				for(int i = cell.getRange().top;i <= cell.getRange().bottom;i++)
					rpt.getGrid().setRowHeights(i, height);
			}
			if (minFloatRows >= 0) {
				cell.setMinFloatRows(minFloatRows);
			}
		}else{
			if (width > 0) {
				rpt.getGrid().setColWidths(cell.getCol(), width);
			}
			if (height > 0) {
				rpt.getGrid().setRowHeights(cell.getRow(), height);
			}			
		}
	}
	
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
