// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

/** Inclusive rectangle of cells: columns left..right, rows top..bottom. */
public class CellField implements java.io.Serializable, Cloneable {
  private static final long serialVersionUID = 1L;
  public int left, top, right, bottom;

  public CellField() {
  }

  public CellField(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  boolean contains(int col, int row) {
    return col >= left && col <= right && row >= top && row <= bottom;
  }

  boolean intersects(CellField f) {
    return f.left <= right && f.right >= left && f.top <= bottom && f.bottom >= top;
  }

  public String toString() {
    return "(" + left + "," + top + "," + right + "," + bottom + ")";
  }
}
