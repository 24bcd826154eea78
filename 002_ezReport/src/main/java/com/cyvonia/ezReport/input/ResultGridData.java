/*
 * Wraps a runtime GridData and records, beside it, the original column and row number of each
 * runtime column and row, a string key per cell, and the float areas to shift on structural edits.
 * setGridData installs a grid and resets both mappings to identity. The insert, delete and
 * duplicate methods change the grid first. They update keys, mappings and float areas only when
 * the grid's new size differs from the mapping list's size. With the mappings, callers can go from
 * runtime positions to original ones and back, count copies of an original row or column, and
 * compute a cell's float index.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.grid.CellField;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.grid.GridFieldList;
import com.cyvonia.grid.IntList;
import com.cyvonia.grid.Matrix;

/**
 * <p>Description:设计表格中,每个单元的键为该单元的原始列row</p>
 *
 */
public class ResultGridData {
  private GridData gridData = new GridData();
  private Matrix cellKeys = new Matrix(); //保存格子对应的键（单元位置或浮动位置，取自键值列）
  private IntList colOldNums = new IntList(); //运行时每一列对应的原始列号
  private IntList rowOldNums = new IntList(); //运行时每一行对应的原始行号
  /**
   * When a list is passed to the constructor it is the caller's own list, so area shifts made here
   * are visible to the caller.
   */
  private GridFieldList floatAreas = null; //浮动区域
  
  public ResultGridData(GridFieldList areas) {
    if (areas != null) {
      floatAreas = areas;  
    } else {      
      floatAreas = new GridFieldList();
    }
  }

//---------------------------------------------------------------------------------------------------

  public GridData getGridData() {
    return gridData;
  }

  public void setGridData(GridData gridData) {
    // Setting the same grid again does nothing, so mappings built by earlier duplications are
    // kept.
    if (this.gridData == gridData) return;

    //重置gridData
    this.gridData = gridData;

    //重置cellKeys
    cellKeys.setSize(this.gridData.getColCount(), this.gridData.getRowCount());

    //重置colOldNums
    colOldNums.clear();
    // Adds one zero entry per column, then sets entry i to i, so each runtime column starts as its
    // own original.
    colOldNums.insert(0, this.gridData.getColCount(), 0);
    for (int i = 0; i < colOldNums.count(); i++) {
      colOldNums.set(i, i);
    }

    //重置rowOldNums
    rowOldNums.clear();
    rowOldNums.insert(0, this.gridData.getRowCount(), 0);
    for (int i = 0; i < rowOldNums.count(); i++) {
      rowOldNums.set(i, i);
    }
  }

  /**
   * 将行列映射信息设定到输出表中
   */
  public void setGridExtData() {
    // Returns without effect when no grid is set.
    if (gridData == null) return;

    gridData.getExtDatas().setData("print.colmaps", colOldNums.toArray());
    gridData.getExtDatas().setData("print.rowmaps", rowOldNums.toArray());
  }

  public int getOldColNum(int col) {
    return colOldNums.get(col);
  }

  public void setOldColNum(int newCol, int oldCol) {
    colOldNums.set(newCol, oldCol);
  }

  /**
   * Counts runtime columns whose original number is oldCol. The scan starts at index oldCol, so
   * only entries at or after it count. With mapping [0,1,1,1,2], getOldColCount(1) is 3.
   */
  public int getOldColCount(int oldCol) {
    int i, n = 0;
    for (i = oldCol; i < colOldNums.count(); i++) {
      if (colOldNums.get(i) == oldCol) {
        n++;
      }
    }
    return n;
  }

  /**
   * Returns the runtime index of the num-th column (counting from 0) mapped to oldCol. With
   * [0,1,1,1,2], calcNewColNum(1, 2) is 3. A num past the last copy falls back to oldCol itself.
   */
  public int calcNewColNum(int oldCol, int num) {
    int i, n = num;
    for (i = oldCol; i < colOldNums.count(); i++) {
      if (colOldNums.get(i) == oldCol) {
        if (n == 0) {
          return i;
        } else {
          n--;
        }
      }
    }
    return oldCol;
  }

  public int getOldRowNum(int row) {
    return rowOldNums.get(row);
  }

  public void setOldRowNum(int newRow, int oldRow) {
    rowOldNums.set(newRow, oldRow);
  }

  /**
   * Same scan as getOldColCount, applied to the row mapping.
   */
  public int getOldRowCount(int oldRow) {
    int i, n = 0;
    for (i = oldRow; i < rowOldNums.count(); i++) {
      if (rowOldNums.get(i) == oldRow) {
        n++;
      }
    }
    return n;
  }

  public int calcNewRowNum(int oldRow, int num) {
    int i, n = num;
    for (i = oldRow; i < rowOldNums.count(); i++) {
      if (rowOldNums.get(i) == oldRow) {
        if (n == 0) {
          return i;
        } else {
          n--;
        }
      }
    }
    return oldRow;
  }

  /**
   * Row repetition wins: the index counts earlier rows with the same original row, and columns are
   * counted only when the row is not a copy. With rows [0,1,2,2,2,3], row 4 maps to 2, and rows 2
   * and 3 also map to 2, so the index is 2. A cell that is not repeated gets 0.
   */
  public int calcFloatIndex(int col, int row) {
    int oldCol = colOldNums.get(col);
    int oldRow = rowOldNums.get(row);

    int index = 0;
    if (oldRow < row) { //重复行
      for (int i = oldRow; i < row; i++) {
        if (rowOldNums.get(i) == oldRow) index++;
      }
    } else if (oldCol < col) {
      for (int i = oldCol; i < col; i++) {
        if (colOldNums.get(i) == oldCol) index++;
      }
    }

    return index;
  }

  //---------------------------------------------------------------------------------------------------

  public String getCellKey(int col, int row) {
    return  (String)cellKeys.getElement(col, row);
  }

  public void setCellKey(int col, int row, String key) {
    cellKeys.setElement(col, row, key);
  }

  //---------------------------------------------------------------------------------------------------

  public int getColCount() {
    return gridData.getColCount();
  }

  /**
   * n is taken from the grid's count after setColCount, so the lists follow whatever count the
   * grid actually keeps. Shrinking cuts keys, mapping entries and float-area columns from the new
   * end. Growing appends columns whose original number is 0.
   */
  public void setColCount(int count) {
    gridData.setColCount(count);

    int n = gridData.getColCount() - colOldNums.count();
    if (n < 0) {
      cellKeys.xDelete(gridData.getColCount(), -n);
      colOldNums.delete(gridData.getColCount(), -n);
      floatAreas.delCols(gridData.getColCount(), -n);
    } else if (n > 0) {
      cellKeys.xInsert(colOldNums.count(), n);
      colOldNums.insert(colOldNums.count(), n, 0);
      floatAreas.insertCols(colOldNums.count(), n);
    }
  }

  public int getRowCount() {
    return gridData.getRowCount();
  }

  /**
   * Row counterpart of setColCount, with the same shrink and grow handling of keys, row mapping
   * and float areas.
   */
  public void setRowCount(int count) {
    gridData.setRowCount(count);

    int n = gridData.getRowCount() - rowOldNums.count();
    if (n < 0) {
      cellKeys.yDelete(gridData.getRowCount(), -n);
      rowOldNums.delete(gridData.getRowCount(), -n);
      floatAreas.delRows(gridData.getRowCount(), -n);
    } else if (n > 0) {
      cellKeys.yInsert(rowOldNums.count(), n);
      rowOldNums.insert(rowOldNums.count(), n, 0);
      floatAreas.insertRows(rowOldNums.count(), n);
    }
  }

  public boolean getColVisible(int col) {
    return gridData.getColVisible(col);
  }

  public void setColVisible(int col, boolean visible) {
    gridData.setColVisible(col, visible);
  }

  public boolean getRowVisible(int row) {
    return gridData.getRowVisible(row);
  }

  public void setRowVisible(int row, boolean visible) {
    gridData.setRowVisible(row, visible);
  }

  public String getCellData(int col, int row) {
    return gridData.getCellData(col, row);
  }

  public void setCellData(int col, int row, String data) {
    gridData.setCellData(col, row, data);
  }

  public String getCellScript(int col, int row) {
    return gridData.getCellScript(col, row);
  }

  public void setCellScript(int col, int row, String script) {
    gridData.setCellScript(col, row, script);
  }

  public void insertCol(int col, int count) {
    gridData.insertCol(col, count);

    // The side lists change only when the grid really gained columns. The inserted columns record
    // 0 as their original number.
    if (colOldNums.count() < gridData.getColCount()) {
      cellKeys.xInsert(col, count);
      colOldNums.insert(col, count, 0);
      floatAreas.insertCols(col, count);
    }
  }

  public void deleteCol(int col, int count) {
    gridData.deleteCol(col, count);

    // Keys, mapping and float areas lose the same span only when the grid really lost columns.
    if (colOldNums.count() > gridData.getColCount()) {
      cellKeys.xDelete(col, count);
      colOldNums.delete(col, count);
      floatAreas.delCols(col, count);
    }
  }

  /**
   * Inserts repeatCount copies of columns startCol..endCol as one block at targetCol. Each copy
   * takes its source column's key and original number. Example: start 2, end 3, repeat 2, target 4
   * inserts four columns at 4. m is 2 for the first copy (2→4, 3→5) and 4 for the second (2→6,
   * 3→7).
   */
  public boolean duplicateCols(int startCol, int endCol, int repeatCount, int targetCol) {
    boolean result = gridData.duplicateCols(startCol, endCol, repeatCount, targetCol);

    if (result && colOldNums.count() < gridData.getColCount()) {
      int i, n, m;

      n = (endCol - startCol + 1) * repeatCount;
      cellKeys.xInsert(targetCol, n);
      colOldNums.insert(targetCol, n, 0);

      floatAreas.extendCols(targetCol, n);

      for (i = 0; i < repeatCount; i++) {
        // Sources are read at their own indices after the block went in at targetCol, so they must
        // lie before targetCol for their positions to stay unshifted.
        m = targetCol + (endCol - startCol + 1) * i - startCol;
        for (n = startCol; n <= endCol; n++) {
          cellKeys.xCopy(n, m + n);
          colOldNums.set(m + n, colOldNums.get(n));
        }
      }
    }

    return result;
  }

  public void insertRow(int row, int count) {
    gridData.insertRow(row, count);

    if (rowOldNums.count() < gridData.getRowCount()) {
      cellKeys.yInsert(row, count);
      rowOldNums.insert(row, count, 0);
      floatAreas.insertRows(row, count);
    }
  }

  public void deleteRow(int row, int count) {
    gridData.deleteRow(row, count);

    if (rowOldNums.count() > gridData.getRowCount()) {
      cellKeys.yDelete(row, count);
      rowOldNums.delete(row, count);
      floatAreas.delRows(row, count);
    }
  }

  /**
   * Row counterpart of duplicateCols, with the same offset arithmetic applied to row keys and
   * rowOldNums.
   */
  public boolean duplicateRows(int startRow, int endRow, int repeatCount, int targetRow) {
    boolean result = gridData.duplicateRows(startRow, endRow, repeatCount, targetRow);

    if (result && rowOldNums.count() < gridData.getRowCount()) {
      int i, n, m;

      n = (endRow - startRow + 1) * repeatCount;
      cellKeys.yInsert(targetRow, n);
      rowOldNums.insert(targetRow, n, 0);

      floatAreas.extendRows(targetRow, n);

      for (i = 0; i < repeatCount; i++) {
        m = targetRow + (endRow - startRow + 1) * i - startRow;
        for (n = startRow; n <= endRow; n++) {
          cellKeys.yCopy(n, m + n);
          rowOldNums.set(m + n, rowOldNums.get(n));
        }
      }
    }

    return result;
  }

  public GridCell getCell(int col, int row) {
    return gridData.getCell(col, row);
  }

  public void setCell(int col, int row, GridCell cellInfo) {
    gridData.setCell(col, row, cellInfo);
  }

  /**
   * Merging and expanding change only the grid. Keys, mappings and float areas stay as they are.
   */
  public boolean mergeCells(int left, int top, int right, int bottom) {
    return gridData.mergeCells(left, top, right, bottom);
  }

  public boolean mergeCells(CellField field) {
    return mergeCells(field.left, field.top, field.right, field.bottom);
  }

  public CellField expandCell(int col, int row) {
    return gridData.expandCell(col, row);
  }
}
