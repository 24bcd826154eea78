/*
 * Keeps a float table layout as a list of WebTableGridRow objects, each holding WebTableGridCell
 * objects, with rowCount and colCount kept in step by hand. The sizing constructor fills the grid
 * and flags every row as new, while insertRow and addRow grow it one row of colCount cells at a
 * time.
 */
package com.cyvonia.ezReport.output;

import java.util.ArrayList;

/***************************************************************************************************************
 *             * 处理浮动表格布局的类
 *
 *  Description：维护浮动表格的表格结构
 *
 **************************************************************************************************************
 */

public class WebTableGrid {

    /**
     *Description：表格行记录
     */
    public ArrayList rows=null;
    /**
     *Description：表格行数
     */
    public int rowCount=0;
    /**
     *Description：表格列数
     */
    public int colCount=0;

    public WebTableGrid(){
        rows=new ArrayList();
    }

    /**
     *Description：初始化表格的布局方式
     * @param prows 行数
     * @param pcols 列数
     */
    public  WebTableGrid(int prows,int pcols){
        // Every row built here is flagged new with isNewfloatRow 1; rows added later by insertRow
        // or addRow keep the default 0.
        rows=new ArrayList();
        for(int i=0;i<prows;i++){
            WebTableGridRow row=new WebTableGridRow(pcols);
            row.isNewfloatRow=1;
            rows.add(row);
        }
        rowCount=prows;
        colCount=pcols;
    }

    /**
     *Description：插入行
     */
    public WebTableGridRow insertRow(int insertIndex){
        // A negative index inserts at the top; an index beyond rows.size() makes ArrayList.add
        // throw IndexOutOfBoundsException.
        if(insertIndex<0){
            insertIndex=0;
        }
        WebTableGridRow newfloatrow=new WebTableGridRow(this.colCount);
        rows.add(insertIndex,newfloatrow);
        // Renumbers rowNum from the insertion point down, so rows below shift by one: inserting at
        // 2 makes the cells of the old row 2 read 3.
        for(int r=insertIndex;r<rows.size();r++){
            WebTableGridRow temprow=(WebTableGridRow)this.rows.get(r);
            for(int c=0;c<temprow.size();c++){
                WebTableGridCell tempcell=temprow.get(c);
                tempcell.rowNum=r;
            }
        }
        rowCount++;
        return newfloatrow;
    }

    public WebTableGridRow addRow(){
      // Appended cells keep rowNum 0, unlike insertRow, which renumbers.
      WebTableGridRow newfloatrow=new WebTableGridRow(this.colCount);
      rows.add(newfloatrow);
      rowCount++;
      return newfloatrow;
    }


}
