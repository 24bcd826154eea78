// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

/** Grid of objects addressed (col,row); out-of-range get returns null. */
public class ObjectMatrix {
    private Object[][] cells = new Object[0][0]; // [row][col]
    private int cols;
    private int rows;

    public int getColCount() { return cols; }
    public int getRowCount() { return rows; }

    public Object get(int col, int row) {
        return col < 0 || row < 0 || col >= cols || row >= rows ? null : cells[row][col];
    }

    public void set(int col, int row, Object v) {
        if (col < 0 || row < 0 || col >= cols || row >= rows)
            throw new IndexOutOfBoundsException("cell (" + col + "," + row + ") outside " + cols + "x" + rows);
        cells[row][col] = v;
    }

    /** cols x rows, all null. */
    public void reset(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
        cells = new Object[rows][cols];
    }

    public void clear() { reset(0, 0); }

    public void setColCount(int n) { resize(n, rows); }
    public void setRowCount(int n) { resize(cols, n); }

    private void resize(int c, int r) {
        Object[][] m = new Object[r][c];
        for (int y = 0; y < Math.min(r, rows); y++) System.arraycopy(cells[y], 0, m[y], 0, Math.min(c, cols));
        cells = m;
        cols = c;
        rows = r;
    }
}
