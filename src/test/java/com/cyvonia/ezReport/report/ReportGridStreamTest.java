/*
 * Checks that saving and loading a Report keeps its design grid: texts, a cell script, merges,
 * cell fonts, colours and number formats, column widths, row visibility, cell styles and extra
 * data. The second test checks that getDesignView writes formulas into a separate grid and leaves
 * the report's own grid unchanged.
 */
package com.cyvonia.ezReport.report;

import static org.junit.Assert.*;

import com.cyvonia.grid.CellField;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.grid.NumberCellProperty;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/** Report.saveToStream / loadFromStream keep the design grid. */
public class ReportGridStreamTest {
  @Test
  public void designGridSurvivesSaveAndLoad() throws Exception {
    Report rpt = new Report();
    rpt.reset(5, 4);
    GridData g = rpt.getGrid();
    g.setCellData(1, 1, "标题|a");
    g.setCellScript(2, 2, "alert(1)");
    // mergeCells returns true when columns 1 to 3 of row 1 are joined.
    assertTrue(g.mergeCells(1, 1, 3, 1));
    GridCell c = g.getCell(2, 3);
    c.setFontBold(true);
    c.setBackColor(0x123456);
    c.setDataType(2);
    c.setString("1234.5");
    new NumberCellProperty(c).setDecimal(2);
    // Two decimals with thousands marks make 1234.5 show as "1,234.50" after loading.
    new NumberCellProperty(c).setThoundsMarks(true);
    g.setCell(2, 3, c);
    g.setColWidths(2, 120);
    g.setRowVisible(3, false);
    g.getExtDatas().setData("print.rowmaps", new int[] {0, 1, 1, 2});

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    rpt.saveToStream(out);
    Report back = new Report();
    back.loadFromStream(new ByteArrayInputStream(out.toByteArray()));
    GridData h = back.getGrid();

    assertEquals(5, h.getColCount());
    assertEquals(4, h.getRowCount());
    assertEquals("标题|a", h.getCellData(1, 1));
    assertEquals("alert(1)", h.getCellScript(2, 2));
    // Expanding column 2 of row 1, inside the merge, must give the whole block from column 1 to 3.
    CellField m = h.expandCell(2, 1);
    assertEquals(1, m.left);
    assertEquals(3, m.right);
    GridCell d = h.getCell(2, 3);
    assertTrue(d.getFontBold());
    assertEquals(0x123456, d.getBackColor());
    assertEquals("1,234.50", d.getShowText());
    assertEquals(2, (byte) d.getDataFlag());
    assertEquals(120, h.getColWidths(2));
    assertFalse(h.getRowVisible(3));
    // Exactly two cell styles are expected after loading.
    assertEquals(2, h.getCellSytles().length);
    assertArrayEquals(new int[] {0, 1, 1, 2}, (int[]) h.getExtDatas().getData("print.rowmaps"));
  }

  @Test
  public void designViewShowsFormulasWithoutTouchingTheGrid() {
    Report rpt = new Report();
    rpt.reset(3, 3);
    rpt.getGrid().setCellData(1, 1, "x");
    rpt.getGrid().mergeCells(1, 1, 2, 1);
    Cell cell = rpt.getCells().add();
    cell.setCol(1);
    cell.setRow(1);
    cell.setExpression("SUM(A1)");
    GridData view = rpt.getDesignView();
    // The view shows "=" before the expression, takes data type 1, and keeps the 2-column merge,
    // while the grid keeps "x" and type 0.
    assertEquals("=SUM(A1)", view.getCellData(1, 1));
    assertEquals(1, view.getCell(1, 1).getDataType());
    assertEquals(2, view.getCell(1, 1).getColSpan());
    assertEquals("x", rpt.getGrid().getCellData(1, 1));
    assertEquals(0, rpt.getGrid().getCell(1, 1).getDataType());
  }
}
