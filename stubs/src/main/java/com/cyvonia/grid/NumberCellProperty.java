// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

/** Number format of a cell: decimals, thousands marks, percent. */
public class NumberCellProperty extends CellDataProperty {
  public NumberCellProperty(GridCell cell) {
    super(cell);
  }

  public NumberCellProperty(CellDataProperty property) {
    super(property.cell);
  }

  public boolean getThoundsMarks() {
    return flag(GridCell.FLAG_THOUSANDS);
  }

  public void setThoundsMarks(boolean value) {
    flag(GridCell.FLAG_THOUSANDS, value);
  }

  /** Percent cells show value x 100 with getDecimal() - 2 decimals and a trailing %. */
  public boolean getIsPercent() {
    return flag(GridCell.FLAG_PERCENT);
  }

  public void setIsPercent(boolean value) {
    flag(GridCell.FLAG_PERCENT, value);
  }
}
