// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sheet. Arguments are (col, row), 0-based; the counts include header row 0 and header column
 * 0. Out-of-range reads give null or a default, out-of-range writes and edits do nothing. Cells
 * are copied in and out, never shared.
 */
public class GridData implements java.io.Serializable, Cloneable {
  private static final long serialVersionUID = 1L;
  private static final int MAGIC = 0x43594731; // "CYG1"
  static final int DEF_COL_WIDTH = 72, DEF_ROW_HEIGHT = 22;
  private static final GridCell.Style DEFAULT_STYLE = new GridCell.Style();

  /** Size and flags of one column or row. */
  static final class Line implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    int size;
    boolean visible = true, autoSize;

    Line(int size) {
      this.size = size;
    }

    Line copy() {
      Line l = new Line(size);
      l.visible = visible;
      l.autoSize = autoSize;
      return l;
    }
  }

  private ArrayList<Line> cols = new ArrayList<Line>(), rows = new ArrayList<Line>();
  /** One list per row, getColCount() entries each; null = a default empty cell. */
  private ArrayList<ArrayList<GridCell>> cells = new ArrayList<ArrayList<GridCell>>();
  /** Merged areas, never overlapping, each larger than one cell. */
  private ArrayList<CellField> merges = new ArrayList<CellField>();
  private int scrollTopRow, scrollTopCol, scrollBottomRow, rowCountPerPage, colCountPerPage;
  private String dataClass = "";
  private GridExtData extDatas = new GridExtData();
  private transient HashMap<Long, CellField> mergeIndex;
  private transient LinkedHashMap<GridCell.Style, Integer> styleIndex;

  public GridData() {
  }

  // ---------------------------------------------------------------- copies

  public Object clone() {
    return makeCopy();
  }

  public GridData makeCopy() {
    GridData g = new GridData();
    g.copyFrom(this);
    return g;
  }

  private void copyFrom(GridData src) {
    cols = copyLines(src.cols);
    rows = copyLines(src.rows);
    cells = new ArrayList<ArrayList<GridCell>>(src.cells.size());
    for (ArrayList<GridCell> row : src.cells) {
      ArrayList<GridCell> r = new ArrayList<GridCell>(row.size());
      for (GridCell c : row) r.add(copyCell(c));
      cells.add(r);
    }
    merges = new ArrayList<CellField>();
    for (CellField m : src.merges) merges.add(new CellField(m.left, m.top, m.right, m.bottom));
    scrollTopRow = src.scrollTopRow;
    scrollTopCol = src.scrollTopCol;
    scrollBottomRow = src.scrollBottomRow;
    rowCountPerPage = src.rowCountPerPage;
    colCountPerPage = src.colCountPerPage;
    dataClass = src.dataClass;
    extDatas = new GridExtData();
    extDatas.copyFrom(src.extDatas);
    changed(true);
  }

  private static ArrayList<Line> copyLines(List<Line> src) {
    ArrayList<Line> l = new ArrayList<Line>(src.size());
    for (Line x : src) l.add(x.copy());
    return l;
  }

  private static GridCell copyCell(GridCell c) {
    if (c == null) return null;
    GridCell g = new GridCell();
    g.copyFrom(c, false);
    return g;
  }

  /** Drops the lazy indexes (merges: structure changed; styles: always). */
  private void changed(boolean structure) {
    styleIndex = null;
    if (structure) mergeIndex = null;
  }

  // ---------------------------------------------------------------- size and structure

  public int getColCount() {
    return cols.size();
  }

  public int getRowCount() {
    return rows.size();
  }

  /** Trims or appends columns at the end. */
  public void setColCount(int count) {
    if (count > cols.size()) insertCol(cols.size(), count - cols.size());
    else if (count >= 0 && count < cols.size()) deleteCol(count, cols.size() - count);
  }

  public void setRowCount(int count) {
    if (count > rows.size()) insertRow(rows.size(), count - rows.size());
    else if (count >= 0 && count < rows.size()) deleteRow(count, rows.size() - count);
  }

  /** Inserts n empty columns at col (col == getColCount() appends); merges straddling col grow. */
  public void insertCol(int col, int n) {
    if (col < 0 || col > cols.size() || n <= 0) return;
    cols.addAll(col, newLines(n, DEF_COL_WIDTH));
    for (ArrayList<GridCell> row : cells) row.addAll(col, Collections.<GridCell>nCopies(n, null));
    for (CellField m : merges) {
      int[] lr = GridFieldList.insert(m.left, m.right, col, n, false);
      m.left = lr[0];
      m.right = lr[1];
    }
    if (scrollTopCol > 0 && col < scrollTopCol) scrollTopCol += n;
    changed(true);
  }

  public void insertRow(int row, int n) {
    if (row < 0 || row > rows.size() || n <= 0) return;
    rows.addAll(row, newLines(n, DEF_ROW_HEIGHT));
    for (int i = 0; i < n; i++) cells.add(row, new ArrayList<GridCell>(Collections.<GridCell>nCopies(cols.size(), null)));
    for (CellField m : merges) {
      int[] tb = GridFieldList.insert(m.top, m.bottom, row, n, false);
      m.top = tb[0];
      m.bottom = tb[1];
    }
    if (scrollTopRow > 0 && row < scrollTopRow) scrollTopRow += n;
    if (scrollBottomRow > 0 && row <= scrollBottomRow) scrollBottomRow += n;
    changed(true);
  }

  private static List<Line> newLines(int n, int size) {
    ArrayList<Line> l = new ArrayList<Line>(n);
    for (int i = 0; i < n; i++) l.add(new Line(size));
    return l;
  }

  /** Removes columns col..col+n-1; does nothing unless all of them exist. */
  public void deleteCol(int col, int n) {
    if (col < 0 || n <= 0 || col + n > cols.size()) return;
    cols.subList(col, col + n).clear();
    for (ArrayList<GridCell> row : cells) row.subList(col, col + n).clear();
    for (CellField m : merges) {
      int[] lr = GridFieldList.delete(m.left, m.right, col, n);
      m.left = lr[0];
      m.right = lr[1];
    }
    dropSmallMerges();
    scrollTopCol -= Math.min(scrollTopCol, col + n) - Math.min(scrollTopCol, col);
    changed(true);
  }

  public void deleteRow(int row, int n) {
    if (row < 0 || n <= 0 || row + n > rows.size()) return;
    rows.subList(row, row + n).clear();
    cells.subList(row, row + n).clear();
    for (CellField m : merges) {
      int[] tb = GridFieldList.delete(m.top, m.bottom, row, n);
      m.top = tb[0];
      m.bottom = tb[1];
    }
    dropSmallMerges();
    scrollTopRow -= Math.min(scrollTopRow, row + n) - Math.min(scrollTopRow, row);
    if (scrollBottomRow >= row + n) scrollBottomRow -= n;
    else if (scrollBottomRow >= row) scrollBottomRow = row < rows.size() ? row : 0;
    changed(true);
  }

  private void dropSmallMerges() {
    for (Iterator<CellField> it = merges.iterator(); it.hasNext();) {
      CellField m = it.next();
      if (m.right < m.left || m.bottom < m.top || (m.right == m.left && m.bottom == m.top)) it.remove();
    }
  }

  /**
   * Inserts repeatCount copies of columns startCol..endCol at targetCol (text, format, style, size,
   * visibility and the merges lying wholly inside the block). False, with no change, for invalid
   * arguments.
   */
  public boolean duplicateCols(int startCol, int endCol, int repeatCount, int targetCol) {
    return duplicate(true, startCol, endCol, repeatCount, targetCol);
  }

  public boolean duplicateRows(int startRow, int endRow, int repeatCount, int targetRow) {
    return duplicate(false, startRow, endRow, repeatCount, targetRow);
  }

  private boolean duplicate(boolean isCol, int start, int end, int repeat, int target) {
    List<Line> lines = isCol ? cols : rows;
    if (start < 0 || end < start || end >= lines.size() || repeat <= 0 || target < 0 || target > lines.size()) return false;
    int h = end - start + 1;
    List<Line> srcLines = copyLines(lines.subList(start, end + 1));
    int other = isCol ? rows.size() : cols.size();
    GridCell[][] src = new GridCell[h][other]; // [line in block][cross index]
    for (int i = 0; i < h; i++)
      for (int j = 0; j < other; j++) src[i][j] = isCol ? cells.get(j).get(start + i) : cells.get(start + i).get(j);
    ArrayList<CellField> inner = new ArrayList<CellField>();
    for (CellField m : merges)
      if (isCol ? m.left >= start && m.right <= end : m.top >= start && m.bottom <= end) inner.add(m);
    int[][] innerBounds = new int[inner.size()][];
    for (int k = 0; k < inner.size(); k++) {
      CellField m = inner.get(k);
      innerBounds[k] = new int[] {m.left, m.top, m.right, m.bottom};
    }
    if (isCol) insertCol(target, h * repeat);
    else insertRow(target, h * repeat);
    for (int k = 0; k < repeat; k++) {
      int base = target + k * h;
      for (int i = 0; i < h; i++) {
        lines.set(base + i, srcLines.get(i).copy());
        for (int j = 0; j < other; j++) {
          if (isCol) cells.get(j).set(base + i, copyCell(src[i][j]));
          else cells.get(base + i).set(j, copyCell(src[i][j]));
        }
      }
      for (int[] b : innerBounds) {
        int d = base - start;
        if (isCol) mergeCells(b[0] + d, b[1], b[2] + d, b[3]);
        else mergeCells(b[0], b[1] + d, b[2], b[3] + d);
      }
    }
    changed(true);
    return true;
  }

  // ---------------------------------------------------------------- merges

  /**
   * Merges the rectangle into one area whose top-left cell is the master; merges it touches are
   * replaced. Cell contents are kept. False (no change) for a single cell, an inverted or an
   * out-of-range rectangle.
   */
  public boolean mergeCells(int left, int top, int right, int bottom) {
    if (left < 0 || top < 0 || right >= cols.size() || bottom >= rows.size() || right < left || bottom < top
        || (left == right && top == bottom)) return false;
    CellField f = new CellField(left, top, right, bottom);
    for (Iterator<CellField> it = merges.iterator(); it.hasNext();) {
      CellField m = it.next();
      if (m.intersects(f)) {
        it.remove();
        if (mergeIndex != null) index(m, false);
      }
    }
    merges.add(f);
    if (mergeIndex != null) index(f, true);
    return true;
  }

  private void index(CellField m, boolean add) {
    for (int c = m.left; c <= m.right; c++)
      for (int r = m.top; r <= m.bottom; r++) {
        if (add) mergeIndex.put(key(c, r), m);
        else mergeIndex.remove(key(c, r));
      }
  }

  private static Long key(int col, int row) {
    return Long.valueOf(((long) col << 32) | (row & 0xFFFFFFFFL));
  }

  private CellField mergeAt(int col, int row) {
    if (merges.isEmpty()) return null;
    if (mergeIndex == null) {
      mergeIndex = new HashMap<Long, CellField>();
      for (CellField m : merges) index(m, true);
    }
    return mergeIndex.get(key(col, row));
  }

  /** A new CellField: the merged area holding (col,row), or (col,row,col,row). */
  public CellField expandCell(int col, int row) {
    CellField m = mergeAt(col, row);
    return m == null ? new CellField(col, row, col, row) : new CellField(m.left, m.top, m.right, m.bottom);
  }

  // ---------------------------------------------------------------- cells

  private boolean in(int col, int row) {
    return col >= 0 && row >= 0 && col < cols.size() && row < rows.size();
  }

  private GridCell stored(int col, int row) {
    return cells.get(row).get(col);
  }

  private GridCell storedForWrite(int col, int row) {
    GridCell c = stored(col, row);
    if (c == null) cells.get(row).set(col, c = new GridCell());
    return c;
  }

  /** A detached copy of cell (col,row) with its position, merge and size filled in; null out of range. */
  public GridCell getCell(int col, int row) {
    if (!in(col, row)) return null;
    GridCell g = new GridCell();
    GridCell s = stored(col, row);
    if (s != null) g.copyFrom(s, false);
    g.colNum = col;
    g.rowNum = row;
    CellField m = mergeAt(col, row);
    if (m == null) m = new CellField(col, row, col, row);
    g.cellLeft = m.left;
    g.cellTop = m.top;
    g.colSpan = m.right - m.left + 1;
    g.rowSpan = m.bottom - m.top + 1;
    for (int c = m.left; c <= m.right; c++) g.cellWidth += cols.get(c).size;
    for (int r = m.top; r <= m.bottom; r++) g.cellHeight += rows.get(r).size;
    return g;
  }

  public GridCell getCellEx(int col, int row) {
    return getCell(col, row);
  }

  /** Copies the content, format and style of cell into (col,row); the cell's own position is ignored. */
  public void setCell(int col, int row, GridCell cell) {
    if (!in(col, row) || cell == null) return;
    cells.get(row).set(col, copyCell(cell));
    changed(false);
  }

  /** The stored text; null when empty or out of range. */
  public String getCellData(int col, int row) {
    GridCell c = in(col, row) ? stored(col, row) : null;
    return c == null ? null : c.text;
  }

  public void setCellData(int col, int row, String data) {
    if (!in(col, row)) return;
    if (data == null && stored(col, row) == null) return;
    storedForWrite(col, row).setString(data);
  }

  public String getCellScript(int col, int row) {
    GridCell c = in(col, row) ? stored(col, row) : null;
    return c == null ? null : c.script;
  }

  public void setCellScript(int col, int row, String script) {
    if (!in(col, row)) return;
    if (script == null && stored(col, row) == null) return;
    storedForWrite(col, row).script = script;
  }

  /** Calls conv for a copy of every cell and stores back those it reports as changed. */
  public void convertData(CellConvertor conv) {
    for (int r = 0; r < rows.size(); r++)
      for (int c = 0; c < cols.size(); c++) {
        GridCell g = getCell(c, r);
        if (conv.convert(this, g)) setCell(c, r, g);
      }
  }

  // ---------------------------------------------------------------- lines

  private static Line line(List<Line> l, int i) {
    return i >= 0 && i < l.size() ? l.get(i) : null;
  }

  public boolean getColVisible(int col) {
    Line l = line(cols, col);
    return l == null || l.visible;
  }

  public void setColVisible(int col, boolean visible) {
    Line l = line(cols, col);
    if (l != null) l.visible = visible;
  }

  public boolean getRowVisible(int row) {
    Line l = line(rows, row);
    return l == null || l.visible;
  }

  public void setRowVisible(int row, boolean visible) {
    Line l = line(rows, row);
    if (l != null) l.visible = visible;
  }

  /** Width of one column in pixels (0 out of range). */
  public int getColWidths(int col) {
    Line l = line(cols, col);
    return l == null ? 0 : l.size;
  }

  public void setColWidths(int col, int width) {
    Line l = line(cols, col);
    if (l != null) l.size = Math.max(0, width);
  }

  public int getRowHeights(int row) {
    Line l = line(rows, row);
    return l == null ? 0 : l.size;
  }

  public void setRowHeights(int row, int height) {
    Line l = line(rows, row);
    if (l != null) l.size = Math.max(0, height);
  }

  /** True = the column has no fixed width. */
  public boolean getColAutoSize(int col) {
    Line l = line(cols, col);
    return l != null && l.autoSize;
  }

  public boolean getRowAutoSize(int row) {
    Line l = line(rows, row);
    return l != null && l.autoSize;
  }

  // ---------------------------------------------------------------- styles

  private LinkedHashMap<GridCell.Style, Integer> styles() {
    if (styleIndex == null) {
      styleIndex = new LinkedHashMap<GridCell.Style, Integer>();
      for (ArrayList<GridCell> row : cells)
        for (GridCell c : row) {
          GridCell.Style s = c == null ? DEFAULT_STYLE : c.style;
          if (!styleIndex.containsKey(s)) styleIndex.put(s, styleIndex.size());
        }
    }
    return styleIndex;
  }

  /** The distinct styles of the grid's cells, in first-use order (row by row). */
  public GridCell[] getCellSytles() {
    Map<GridCell.Style, Integer> m = styles();
    GridCell[] r = new GridCell[m.size()];
    for (Map.Entry<GridCell.Style, Integer> e : m.entrySet()) {
      GridCell g = new GridCell();
      g.style = e.getKey().copy();
      r[e.getValue()] = g;
    }
    return r;
  }

  /** Index of cell (col,row)'s style in getCellSytles(); -1 out of range. */
  public int getCellStyleIndex(int col, int row) {
    if (!in(col, row)) return -1;
    GridCell c = stored(col, row);
    GridCell.Style s = c == null ? DEFAULT_STYLE : c.style;
    Integer i = styles().get(s);
    if (i == null) {
      styleIndex = null;
      i = styles().get(s);
    }
    return i;
  }

  /** CSS class for the whole table, "" when none. */
  public String getDataClass() {
    return dataClass;
  }

  public GridExtData getExtDatas() {
    return extDatas;
  }

  // ---------------------------------------------------------------- frozen lines and paging

  /** Number of leading rows that do not scroll (header row included), 0 = none. */
  public int getScrollTopRow() {
    return scrollTopRow;
  }

  public void setScrollTopRow(int row) {
    scrollTopRow = row;
  }

  public int getScrollTopCol() {
    return scrollTopCol;
  }

  /** First row of a frozen bottom block, 0 = none. */
  public int getScrollBottomRow() {
    return scrollBottomRow;
  }

  public void setScrollBottomRow(int row) {
    scrollBottomRow = row;
  }

  /** Data rows per page, 0 = unpaged. */
  public void setRowCountPerPage(int count) {
    rowCountPerPage = Math.max(0, count);
  }

  public void setColCountPerPage(int count) {
    colCountPerPage = Math.max(0, count);
  }

  private int headRows() {
    return Math.min(Math.max(1, scrollTopRow), rows.size());
  }

  private int headCols() {
    return Math.min(Math.max(1, scrollTopCol), cols.size());
  }

  private int footRow() {
    return scrollBottomRow > 0 && scrollBottomRow >= headRows() && scrollBottomRow < rows.size() ? scrollBottomRow : rows.size();
  }

  private static int pages(int lines, int perPage) {
    return perPage <= 0 || lines <= 0 ? 1 : (lines + perPage - 1) / perPage;
  }

  /** Pages down times pages across; at least 1. */
  public int getPageCount() {
    return pages(footRow() - headRows(), rowCountPerPage) * pages(cols.size() - headCols(), colCountPerPage);
  }

  /**
   * Page pageIndex (0-based, down then across) as a standalone grid: header and frozen rows and
   * columns, the page's slice of data rows and columns, and the frozen bottom rows. An index past
   * the last page gives the frozen part only.
   */
  public GridData getPagedGridData(int pageIndex) {
    int hr = headRows(), fr = footRow(), hc = headCols();
    int rowPages = pages(fr - hr, rowCountPerPage);
    boolean past = pageIndex >= getPageCount();
    int rp = Math.max(0, pageIndex) % rowPages, cp = Math.max(0, pageIndex) / rowPages;
    ArrayList<Integer> rs = new ArrayList<Integer>(), cs = new ArrayList<Integer>();
    for (int r = 0; r < hr; r++) rs.add(r);
    int per = rowCountPerPage > 0 ? rowCountPerPage : fr - hr;
    for (int r = hr + rp * per; !past && r < Math.min(fr, hr + (rp + 1) * per); r++) rs.add(r);
    for (int r = fr; r < rows.size(); r++) rs.add(r);
    for (int c = 0; c < hc; c++) cs.add(c);
    per = colCountPerPage > 0 ? colCountPerPage : cols.size() - hc;
    for (int c = hc + cp * per; !past && c < Math.min(cols.size(), hc + (cp + 1) * per); c++) cs.add(c);

    GridData g = new GridData();
    g.setColCount(cs.size());
    g.setRowCount(rs.size());
    for (int i = 0; i < cs.size(); i++) g.cols.set(i, cols.get(cs.get(i)).copy());
    for (int j = 0; j < rs.size(); j++) {
      g.rows.set(j, rows.get(rs.get(j)).copy());
      for (int i = 0; i < cs.size(); i++) g.cells.get(j).set(i, copyCell(stored(cs.get(i), rs.get(j))));
    }
    for (CellField m : merges) {
      int l = -1, r = -1, t = -1, b = -1;
      for (int i = 0; i < cs.size(); i++)
        if (cs.get(i) >= m.left && cs.get(i) <= m.right) {
          if (l < 0) l = i;
          r = i;
        }
      for (int j = 0; j < rs.size(); j++)
        if (rs.get(j) >= m.top && rs.get(j) <= m.bottom) {
          if (t < 0) t = j;
          b = j;
        }
      if (l < 0 || t < 0) continue;
      g.cells.get(t).set(l, copyCell(stored(m.left, m.top))); // the clipped area shows the master
      g.mergeCells(l, t, r, b);
    }
    g.scrollTopRow = scrollTopRow;
    g.scrollTopCol = scrollTopCol;
    g.scrollBottomRow = fr < rows.size() ? rs.indexOf(fr) : 0;
    g.dataClass = dataClass;
    g.extDatas.copyFrom(extDatas);
    return g;
  }

  // ---------------------------------------------------------------- persistence

  /** Writes the whole grid at the stream's position (an int length, then the bytes of gridToBytes). */
  public void saveToStream(Stream stream) throws StreamException {
    byte[] b;
    try {
      b = gridToBytes(this);
    } catch (IOException e) {
      throw new StreamException(e);
    }
    stream.writeInt(b.length);
    stream.write(b, 0, b.length);
  }

  /** Reads a grid written by saveToStream from the stream's position and replaces all state of this one. */
  public void loadFromStream(Stream stream) throws StreamException {
    int len = stream.readInt();
    if (len < 0 || len > stream.getSize() - stream.getPosition()) throw new StreamException("网格数据长度错误：" + len);
    byte[] b = new byte[len];
    for (int n = 0; n < len;) {
      int k = stream.read(b, n, len - n);
      if (k <= 0) throw new StreamException("网格数据不完整");
      n += k;
    }
    try {
      copyFrom(bytesToGrid(b));
    } catch (IOException e) {
      throw new StreamException(e);
    }
  }

  public static byte[] gridToBytes(GridData g) throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(bo);
    o.writeInt(MAGIC);
    writeLines(o, g.cols);
    writeLines(o, g.rows);
    o.writeInt(g.merges.size());
    for (CellField m : g.merges) writeInts(o, m.left, m.top, m.right, m.bottom);
    writeInts(o, g.scrollTopRow, g.scrollTopCol, g.scrollBottomRow, g.rowCountPerPage, g.colCountPerPage);
    writeStr(o, g.dataClass);
    LinkedHashMap<GridCell.Style, Integer> st = new LinkedHashMap<GridCell.Style, Integer>();
    int n = 0;
    for (ArrayList<GridCell> row : g.cells)
      for (GridCell c : row)
        if (c != null) {
          n++;
          if (!st.containsKey(c.style)) st.put(c.style, st.size());
        }
    o.writeInt(st.size());
    for (GridCell.Style s : st.keySet()) {
      writeInts(o, s.horzAlign, s.vertAlign, s.backColor, s.backStyle, s.indent, s.fontSize, s.fontColor);
      for (int i = 0; i < 4; i++) writeInts(o, s.edgeColor[i], s.edgeStyle[i]);
      writeStr(o, s.fontName);
      boolean[] f = {s.silverHead, s.bold, s.italic, s.underLine, s.strikeOut, s.vertText, s.wrapLine, s.fitFontSize};
      int bits = 0;
      for (int i = 0; i < f.length; i++) if (f[i]) bits |= 1 << i;
      o.writeInt(bits);
    }
    o.writeInt(n);
    for (int r = 0; r < g.cells.size(); r++)
      for (int c = 0; c < g.cols.size(); c++) {
        GridCell x = g.cells.get(r).get(c);
        if (x == null) continue;
        writeInts(o, c, r, x.dataType, x.dataFlag, x.outputKind, st.get(x.style));
        writeStr(o, x.text);
        writeStr(o, x.script);
        writeStr(o, x.cssClass);
        writeStr(o, x.imageExt);
        writeBytes(o, x.imageData);
      }
    Map<String, Object> ext = g.extDatas.map;
    o.writeInt(ext.size());
    for (Map.Entry<String, Object> e : ext.entrySet()) {
      writeStr(o, e.getKey());
      Object v = e.getValue();
      if (v instanceof int[]) {
        int[] a = (int[]) v;
        o.writeByte(2);
        o.writeInt(a.length);
        for (int x : a) o.writeInt(x);
      } else if (v instanceof byte[]) {
        o.writeByte(3);
        writeBytes(o, (byte[]) v);
      } else if (v instanceof Integer) {
        o.writeByte(4);
        o.writeInt((Integer) v);
      } else if (v instanceof Boolean) {
        o.writeByte(5);
        o.writeBoolean((Boolean) v);
      } else {
        o.writeByte(1);
        writeStr(o, String.valueOf(v));
      }
    }
    o.flush();
    return bo.toByteArray();
  }

  /** Rebuilds a grid from the bytes of gridToBytes. */
  public static GridData bytesToGrid(byte[] buffer) throws IOException {
    if (buffer == null) throw new IOException("网格数据为空");
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
    int max = buffer.length;
    if (buffer.length < 4 || in.readInt() != MAGIC) throw new IOException("不是网格数据");
    GridData g = new GridData();
    g.cols = readLines(in, max);
    g.rows = readLines(in, max);
    for (int i = 0; i < g.rows.size(); i++) g.cells.add(new ArrayList<GridCell>(Collections.<GridCell>nCopies(g.cols.size(), null)));
    for (int i = count(in, max); i > 0; i--) g.merges.add(new CellField(in.readInt(), in.readInt(), in.readInt(), in.readInt()));
    g.scrollTopRow = in.readInt();
    g.scrollTopCol = in.readInt();
    g.scrollBottomRow = in.readInt();
    g.rowCountPerPage = in.readInt();
    g.colCountPerPage = in.readInt();
    String dc = readStr(in, max);
    g.dataClass = dc == null ? "" : dc;
    GridCell.Style[] st = new GridCell.Style[count(in, max)];
    for (int k = 0; k < st.length; k++) {
      GridCell.Style s = st[k] = new GridCell.Style();
      s.horzAlign = in.readInt();
      s.vertAlign = in.readInt();
      s.backColor = in.readInt();
      s.backStyle = in.readInt();
      s.indent = in.readInt();
      s.fontSize = in.readInt();
      s.fontColor = in.readInt();
      for (int i = 0; i < 4; i++) {
        s.edgeColor[i] = in.readInt();
        s.edgeStyle[i] = in.readInt();
      }
      String fn = readStr(in, max);
      s.fontName = fn == null ? "" : fn;
      int bits = in.readInt();
      s.silverHead = (bits & 1) != 0;
      s.bold = (bits & 2) != 0;
      s.italic = (bits & 4) != 0;
      s.underLine = (bits & 8) != 0;
      s.strikeOut = (bits & 16) != 0;
      s.vertText = (bits & 32) != 0;
      s.wrapLine = (bits & 64) != 0;
      s.fitFontSize = (bits & 128) != 0;
    }
    for (int k = count(in, max); k > 0; k--) {
      int c = in.readInt(), r = in.readInt();
      GridCell x = new GridCell();
      x.dataType = in.readInt();
      x.dataFlag = in.readInt();
      x.outputKind = in.readInt();
      int si = in.readInt();
      if (!g.in(c, r) || si < 0 || si >= st.length) throw new IOException("网格数据损坏");
      x.style = st[si].copy();
      x.text = readStr(in, max);
      x.script = readStr(in, max);
      x.cssClass = readStr(in, max);
      x.imageExt = readStr(in, max);
      x.imageData = readBytes(in, max);
      g.cells.get(r).set(c, x);
    }
    for (int k = count(in, max); k > 0; k--) {
      String key = readStr(in, max);
      int tag = in.readByte();
      Object v;
      if (tag == 2) {
        int[] a = new int[count(in, max)];
        for (int i = 0; i < a.length; i++) a[i] = in.readInt();
        v = a;
      } else if (tag == 3) v = readBytes(in, max);
      else if (tag == 4) v = in.readInt();
      else if (tag == 5) v = in.readBoolean();
      else v = readStr(in, max);
      g.extDatas.setData(key, v);
    }
    g.dropSmallMerges();
    for (Iterator<CellField> it = g.merges.iterator(); it.hasNext();) {
      CellField m = it.next();
      if (!g.in(m.left, m.top) || !g.in(m.right, m.bottom)) it.remove();
    }
    return g;
  }

  private static void writeInts(DataOutputStream o, int... v) throws IOException {
    for (int x : v) o.writeInt(x);
  }

  private static void writeLines(DataOutputStream o, List<Line> lines) throws IOException {
    o.writeInt(lines.size());
    for (Line l : lines) {
      o.writeInt(l.size);
      o.writeByte((l.visible ? 1 : 0) | (l.autoSize ? 2 : 0));
    }
  }

  private static ArrayList<Line> readLines(DataInputStream in, int max) throws IOException {
    int n = count(in, max);
    ArrayList<Line> l = new ArrayList<Line>(n);
    for (int i = 0; i < n; i++) {
      Line x = new Line(in.readInt());
      int f = in.readByte();
      x.visible = (f & 1) != 0;
      x.autoSize = (f & 2) != 0;
      l.add(x);
    }
    return l;
  }

  private static void writeStr(DataOutputStream o, String s) throws IOException {
    writeBytes(o, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
  }

  private static String readStr(DataInputStream in, int max) throws IOException {
    byte[] b = readBytes(in, max);
    return b == null ? null : new String(b, StandardCharsets.UTF_8);
  }

  private static void writeBytes(DataOutputStream o, byte[] b) throws IOException {
    o.writeInt(b == null ? -1 : b.length);
    if (b != null) o.write(b);
  }

  private static byte[] readBytes(DataInputStream in, int max) throws IOException {
    int n = in.readInt();
    if (n == -1) return null;
    if (n < 0 || n > max) throw new IOException("网格数据损坏");
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  /** Reads an item count, rejecting values no buffer of max bytes could hold. */
  private static int count(DataInputStream in, int max) throws IOException {
    int n = in.readInt();
    if (n < 0 || n > max) throw new IOException("网格数据损坏");
    return n;
  }
}
