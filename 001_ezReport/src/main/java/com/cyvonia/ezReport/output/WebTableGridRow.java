/*
 * Holds one row of a float table layout: an untyped list of WebTableGridCell objects plus
 * row-level identifiers and flags, with bounds-checked access by index.
 */
package com.cyvonia.ezReport.output;

import java.util.ArrayList;

/***************************************************************************************************************
 *             * 浮动表格布局中，表格行的封装类
 *
 **************************************************************************************************************
 */
public class WebTableGridRow {

    public String floatTableGuid="";
    /**
	 * 浮动行对应实际报表中的行索引（浮动表格中的）
	 */
	public int floatRowIndexInOne=0;
    /**
	 * 是否为新建的浮动行（1 表示是）
	 */
	public int isNewfloatRow=0;
    public int rowHeight=0;
    public String floatRowGuid="";
    public String lastClassSign="1";
    /**
     * A raw ArrayList; get casts each entry to WebTableGridCell, so only such cells may be stored
     * in it.
     */
    public ArrayList cells=new ArrayList();
    public String floatRowLevelList="";

    public WebTableGridRow(){

    }

    public WebTableGridRow(int cols){
        // Cell i gets colNum and cellLeft i; rowNum stays 0 for the owning grid to set.
        for(int i=0;i<cols;i++){
            WebTableGridCell cell=new WebTableGridCell();
            cell.colNum=i;
            cell.cellLeft=i;
            cells.add(cell);
        }
    }

    public WebTableGridCell get(int index){
        // Out-of-range indexes, negatives included, return null rather than throwing.
        if(index<0||index>cells.size()-1){
            return null;
        }
        return (WebTableGridCell)cells.get(index);
    }

    /**
     * Appends without setting colNum or cellLeft, so the caller must number the cell.
     */
    public void insertCell(WebTableGridCell cell){
        cells.add(cell);
    }

    public int size(){
        return cells.size();
    }
}
