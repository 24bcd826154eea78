/*
 * Records cell positions as parallel column and row lists, which must stay index-aligned, and can
 * drop repeated positions.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.IntList;

public class CellLocationLogger {
  private IntList colNums = new IntList(64);
  private IntList rowNums = new IntList(64);

  public CellLocationLogger() {
  }


  public void reset() {
    colNums.reset();
    rowNums.reset();
  }


  public void addLocation(int col,int row) {
    colNums.add(col);
    rowNums.add(row);
  }

  public void removeDuplication() {
    // Scanning from the end removes each later copy and keeps the first: (1,2),(3,4),(1,2) leaves
    // the first two.
    for (int i = colNums.size() - 1; i > 0; i--) {
      for (int j = 0; j < i; j++) {
        if (colNums.get(j) == colNums.get(i) &&
            rowNums.get(j) == rowNums.get(i)) {
          colNums.remove(i);
          rowNums.remove(i);
          break;
        }
      }
    }
  }


  public IntList getColNums() {
    return this.colNums;
  }

  public IntList getRowNums() {
    return this.rowNums;
  }

}
