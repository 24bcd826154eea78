// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A cell position (col, row), usable as a hash key. */
public class CellPostion implements java.io.Serializable {
  private static final long serialVersionUID = 1L;
  private static final Pattern A1 = Pattern.compile("([A-Za-z]+)(\\d+)");
  private static final Pattern RC = Pattern.compile("[Rr](\\d+)[Cc](\\d+)");
  private final int col, row;

  public CellPostion(int col, int row) {
    this.col = col;
    this.row = row;
  }

  /** Parses a cell name such as "B3" (column letters + row) or "R3C2"; anything else gives (-1, -1). */
  public CellPostion(String cellName) {
    int c = -1, r = -1;
    String s = cellName == null ? "" : cellName.trim();
    Matcher m = RC.matcher(s);
    try {
      if (m.matches()) {
        r = Integer.parseInt(m.group(1));
        c = Integer.parseInt(m.group(2));
      } else if ((m = A1.matcher(s)).matches()) {
        c = 0;
        for (char ch : m.group(1).toUpperCase().toCharArray()) c = c * 26 + (ch - 'A' + 1);
        r = Integer.parseInt(m.group(2));
      }
    } catch (NumberFormatException e) {
      c = r = -1;
    }
    col = c;
    row = r;
  }

  public int getCol() {
    return col;
  }

  public int getRow() {
    return row;
  }

  public boolean equals(Object o) {
    return o instanceof CellPostion && ((CellPostion) o).col == col && ((CellPostion) o).row == row;
  }

  public int hashCode() {
    return col * 31 + row;
  }

  public String toString() {
    return "(" + col + "," + row + ")";
  }
}
