// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

/** Typed view of a cell's data format; setters of the subclasses write through to the wrapped cell. */
public class CellDataProperty {
  protected final GridCell cell;

  public CellDataProperty(GridCell cell) {
    this.cell = cell;
  }

  /** Number of decimals, -1 = unspecified (low byte of the cell's data flag). */
  public int getDecimal() {
    return (byte) cell.getDataFlag();
  }

  public void setDecimal(int decimal) {
    decimal = Math.max(-1, Math.min(decimal, 30));
    cell.dataFlag = (cell.dataFlag & ~0xFF) | (decimal & 0xFF);
  }

  boolean flag(int bit) {
    return (cell.dataFlag & bit) != 0;
  }

  void flag(int bit, boolean on) {
    cell.dataFlag = on ? cell.dataFlag | bit : cell.dataFlag & ~bit;
  }
}
