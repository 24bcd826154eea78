// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import java.util.ArrayList;

/** 2-D Object array addressed (x = column, y = row); out-of-range reads give null, writes are ignored. */
public class Matrix implements java.io.Serializable {
  private static final long serialVersionUID = 1L;
  private final ArrayList<ArrayList<Object>> cols = new ArrayList<ArrayList<Object>>();
  private int rows;

  /** Resizes to cols x rows and clears every element. */
  public void setSize(int colCount, int rowCount) {
    cols.clear();
    rows = Math.max(0, rowCount);
    for (int i = 0; i < colCount; i++) cols.add(newCol());
  }

  private ArrayList<Object> newCol() {
    ArrayList<Object> c = new ArrayList<Object>(rows);
    for (int j = 0; j < rows; j++) c.add(null);
    return c;
  }

  public Object getElement(int col, int row) {
    return col >= 0 && col < cols.size() && row >= 0 && row < rows ? cols.get(col).get(row) : null;
  }

  public void setElement(int col, int row, Object value) {
    if (col >= 0 && col < cols.size() && row >= 0 && row < rows) cols.get(col).set(row, value);
  }

  public void xInsert(int col, int n) {
    if (col < 0 || col > cols.size()) return;
    for (int i = 0; i < n; i++) cols.add(col, newCol());
  }

  public void yInsert(int row, int n) {
    if (row < 0 || row > rows || n <= 0) return;
    for (ArrayList<Object> c : cols) for (int i = 0; i < n; i++) c.add(row, null);
    rows += n;
  }

  public void xDelete(int col, int n) {
    if (col < 0 || n <= 0) return;
    for (int i = Math.min(n, cols.size() - col); i > 0; i--) cols.remove(col);
  }

  public void yDelete(int row, int n) {
    if (row < 0 || row >= rows || n <= 0) return;
    n = Math.min(n, rows - row);
    for (ArrayList<Object> c : cols) c.subList(row, row + n).clear();
    rows -= n;
  }

  /** Copies column src over column dst. */
  public void xCopy(int src, int dst) {
    if (src < 0 || src >= cols.size() || dst < 0 || dst >= cols.size() || src == dst) return;
    cols.set(dst, new ArrayList<Object>(cols.get(src)));
  }

  /** Copies row src over row dst. */
  public void yCopy(int src, int dst) {
    if (src < 0 || src >= rows || dst < 0 || dst >= rows) return;
    for (ArrayList<Object> c : cols) c.set(dst, c.get(src));
  }
}
