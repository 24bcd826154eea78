// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import java.util.ArrayList;

/**
 * List of non-crossing areas. The CellField objects added are kept (not copied) and every row or
 * column edit changes them in place.
 */
public class GridFieldList implements java.io.Serializable {
  private static final long serialVersionUID = 1L;
  private final ArrayList<CellField> fields = new ArrayList<CellField>();

  /** Adds the area unless it shares a cell with an area already held. */
  public boolean addMergeRect(CellField field) {
    for (CellField f : fields) if (f.intersects(field)) return false;
    fields.add(field);
    return true;
  }

  public int count() {
    return fields.size();
  }

  public CellField get(int index) {
    return fields.get(index);
  }

  public void insertCols(int col, int n) {
    for (CellField f : fields) {
      int[] lr = insert(f.left, f.right, col, n, false);
      f.left = lr[0];
      f.right = lr[1];
    }
  }

  public void insertRows(int row, int n) {
    for (CellField f : fields) {
      int[] tb = insert(f.top, f.bottom, row, n, false);
      f.top = tb[0];
      f.bottom = tb[1];
    }
  }

  /** As insertCols, but an area ending at col - 1 also grows by n. */
  public void extendCols(int col, int n) {
    for (CellField f : fields) {
      int[] lr = insert(f.left, f.right, col, n, true);
      f.left = lr[0];
      f.right = lr[1];
    }
  }

  public void extendRows(int row, int n) {
    for (CellField f : fields) {
      int[] tb = insert(f.top, f.bottom, row, n, true);
      f.top = tb[0];
      f.bottom = tb[1];
    }
  }

  public void delCols(int col, int n) {
    for (CellField f : fields) {
      int[] lr = delete(f.left, f.right, col, n);
      f.left = lr[0];
      f.right = lr[1];
    }
  }

  public void delRows(int row, int n) {
    for (CellField f : fields) {
      int[] tb = delete(f.top, f.bottom, row, n);
      f.top = tb[0];
      f.bottom = tb[1];
    }
  }

  /** New bounds of lines lo..hi after n lines are inserted at pos. */
  static int[] insert(int lo, int hi, int pos, int n, boolean extendEnd) {
    if (n <= 0) return new int[] {lo, hi};
    if (lo >= pos) return new int[] {lo + n, hi + n};
    if (hi >= pos || (extendEnd && hi == pos - 1)) return new int[] {lo, hi + n};
    return new int[] {lo, hi};
  }

  /** New bounds of lines lo..hi after lines pos..pos+n-1 are removed (hi < lo when nothing is left). */
  static int[] delete(int lo, int hi, int pos, int n) {
    if (n <= 0) return new int[] {lo, hi};
    int end = pos + n;
    int nlo = lo < pos ? lo : (lo >= end ? lo - n : pos);
    int nhi = hi < pos ? hi : (hi >= end ? hi - n : pos - 1);
    return new int[] {nlo, nhi};
  }
}
