/*
 * Wrapper around a cell, unwrapped by CellBase.getCellItem.
 */
package com.cyvonia.ezReport.engine;

public class CellSumReference {
  public CellBase sumCell;
  public CellSumReference(CellBase sumCell) {
    this.sumCell = sumCell;
  }
}
