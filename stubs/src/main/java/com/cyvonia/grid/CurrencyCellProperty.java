// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

/** Currency format of a cell (type 3). Decimals default to 2; the unit string is empty. */
public class CurrencyCellProperty extends CellDataProperty {
  /** Digit boxes drawn when no precision is stored in the data flag. */
  private static final int DEFAULT_PRECISION = 12;

  public CurrencyCellProperty(GridCell cell) {
    super(cell);
  }

  public int getDecimal() {
    int d = super.getDecimal();
    return d < 0 ? 2 : d;
  }

  public boolean getShowCurrencyBox() {
    return flag(GridCell.FLAG_CURRENCY_BOX);
  }

  public boolean getBigChineseChar() {
    return flag(GridCell.FLAG_BIG_CHINESE);
  }

  public boolean getChineseNumber() {
    return flag(GridCell.FLAG_CHINESE_NUMBER);
  }

  /** Number of digit boxes (bits 16..23 of the data flag, 0 = default). */
  public int getPrecision() {
    int p = (cell.getDataFlag() >> 16) & 0xFF;
    return p == 0 ? DEFAULT_PRECISION : p;
  }

  public String getUnitString() {
    return "";
  }

  /** Formats a raw value as currency text (thousands marks, getDecimal() decimals); unparsable text is returned as is. */
  public String getShowText(String data) {
    String s = GridCell.formatNumber(data, getDecimal(), true, 0);
    return s == null ? (data == null ? "" : data) : getUnitString() + s;
  }
}
