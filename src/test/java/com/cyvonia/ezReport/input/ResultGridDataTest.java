/*
 * Exercises ResultGridData over a grid with header row and column 0, column 1 holding "r1" to
 * "r4", a merge over columns 2-3 and rows 1-2, and one float area covering (1,1)-(2,2). Each test
 * grows or shrinks the sheet through ResultGridData and checks that cell data, the old row/column
 * maps, cell keys, merges and the shared area object move with it. setGridExtData then stores the
 * maps in the grid's extension data under print.colmaps and print.rowmaps.
 */
package com.cyvonia.ezReport.input;

import static org.junit.Assert.*;

import com.cyvonia.grid.CellField;
import com.cyvonia.grid.GridData;
import com.cyvonia.grid.GridFieldList;
import org.junit.Before;
import org.junit.Test;

/** The result sheet grows through ResultGridData while its row/column maps, keys and float areas follow. */
public class ResultGridDataTest {
  private GridFieldList areas;
  private ResultGridData rg;
  private CellField area;

  @Before
  public void setUp() {
    GridData g = new GridData();
    g.setColCount(4); // header col 0 + 3
    g.setRowCount(5); // header row 0 + 4
    for (int r = 1; r < 5; r++) g.setCellData(1, r, "r" + r);
    g.mergeCells(2, 1, 3, 2);
    areas = new GridFieldList();
    area = new CellField(1, 1, 2, 2);
    assertTrue(areas.addMergeRect(area));
    // The second area is refused, so only area is tracked by the list handed to ResultGridData.
    assertFalse(areas.addMergeRect(new CellField(2, 2, 3, 3)));
    rg = new ResultGridData(areas);
    rg.setGridData(g);
    // Keys on rows 1 and 2 of column 1 let the tests follow where those cells move.
    rg.setCellKey(1, 1, "k1");
    rg.setCellKey(1, 2, "k2");
  }

  @Test
  public void duplicateRowsCopiesBlockAndMaps() {
    assertTrue(rg.duplicateRows(1, 2, 2, 3));
    assertEquals(9, rg.getRowCount());
    assertEquals("r1", rg.getCellData(1, 5));
    assertEquals("r2", rg.getCellData(1, 6));
    assertEquals("r3", rg.getCellData(1, 7));
    assertEquals(1, rg.getOldRowNum(5));
    assertEquals(3, rg.getOldRowNum(7));
    assertEquals("k2", rg.getCellKey(1, 4));
    assertEquals(3, rg.getOldRowCount(1));
    assertEquals(2, rg.calcFloatIndex(1, 5));
    // the float area ending just above the copies is extended over them
    assertEquals(6, area.bottom);
    // a merge inside the block is copied with it, the original stays
    CellField m = rg.expandCell(3, 6);
    assertEquals(2, m.left);
    assertEquals(5, m.top);
    assertEquals(6, m.bottom);
    assertEquals(1, rg.expandCell(3, 2).top);
    // This argument combination is refused: the call returns false and the row count stays 9.
    assertFalse(rg.duplicateRows(2, 1, 1, 3));
    assertEquals(9, rg.getRowCount());
  }

  @Test
  public void insertAndDeleteColsKeepMapsInStep() {
    // Inserting two columns at 2 moves old column 2 to 4; the new columns map to old number 0,
    // area grows from right 2 to right 4, and the merge moves to columns 4-5.
    rg.insertCol(2, 2);
    assertEquals(6, rg.getColCount());
    assertEquals(0, rg.getOldColNum(2));
    assertEquals(2, rg.getOldColNum(4));
    assertEquals(4, area.right); // straddling area grows
    CellField m = rg.expandCell(4, 1);
    assertEquals(4, m.left);
    assertEquals(5, m.right);

    // Deleting columns 1-2 of six leaves four; the former column 4, old number 2, becomes column
    // 2, and the key at column 1 goes with its column.
    rg.deleteCol(1, 2);
    assertEquals(4, rg.getColCount());
    assertEquals(1, area.left);
    assertEquals(2, area.right);
    assertNull(rg.getCellKey(1, 1));
    assertEquals(2, rg.getOldColNum(2));

    // an impossible deletion changes neither the grid nor the maps
    rg.deleteCol(rg.getColCount(), 1);
    assertEquals(4, rg.getColCount());
    rg.setGridExtData();
    // One old number per current column: header 0, an inserted column (0), then old columns 2 and
    // 3.
    assertArrayEquals(new int[] {0, 0, 2, 3}, (int[]) rg.getGridData().getExtDatas().getData("print.colmaps"));
  }

  @Test
  public void resizeTrimsMapsAtTheEnd() {
    // Shrinking to 3 rows drops rows 3 and 4 with their data; growing to 6 adds empty rows whose
    // old row number is 0, and the row map keeps one entry per row.
    rg.setRowCount(3);
    assertEquals(3, rg.getRowCount());
    assertNull(rg.getCellData(1, 3));
    rg.setRowCount(6);
    assertEquals(0, rg.getOldRowNum(5));
    assertNull(rg.getCellData(1, 5));
    rg.setGridExtData();
    assertEquals(6, ((int[]) rg.getGridData().getExtDatas().getData("print.rowmaps")).length);
  }
}
