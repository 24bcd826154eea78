/*
 * Builds small report grids, exports each with Out2Excel.exportSingleTable, and reads the bytes
 * back with jxl to check the sheet name, cell texts, number cells, merges and hidden rows and
 * columns. Grid row and column 0 are headers and are not exported, so grid cell (x, y) lands at
 * sheet cell (x-1, y-1), moved down by any rows a title takes. The second test overrides
 * writeTitle to check that move.
 */
package com.cyvonia.ezReport.output;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.grid.NumberCellProperty;
import java.io.ByteArrayInputStream;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import org.junit.Test;

/** Out2Excel.exportSingleTable writes a report grid to a workbook that jxl reads back. */
public class Out2ExcelTest {
  @Test
  public void exportedWorkbookHoldsTheGridTexts() throws Exception {
    Report rpt = new Report();
    rpt.reset(4, 4); // header column/row 0 + 3 x 3 cells
    GridData g = rpt.getGrid();
    g.setCellData(1, 1, "地区");
    g.setCellData(2, 1, "销售额");
    // The merge spans grid columns 2-3 of row 1, which become sheet columns 1-2.
    assertTrue(g.mergeCells(2, 1, 3, 1));
    g.setCellData(1, 2, "华东");
    // A cell of only blanks is exported as an empty text, checked at sheet cell (0,2).
    g.setCellData(1, 3, "  ");
    GridCell c = g.getCell(2, 2);
    c.setDataType(2);
    c.setString("1234.5");
    // Two decimals make the shown text 1,234.50 while the sheet keeps the value 1234.5; the cell
    // is set back on the grid after its properties change.
    new NumberCellProperty(c).setDecimal(2);
    g.setCell(2, 2, c);
    g.setCellData(3, 2, "A/B");
    g.setCellData(2, 3, "x");

    // The sheet keeps all three columns and rows but hides sheet column 0 and gives sheet row 2 a
    // height of at most one unit.
    g.setColVisible(1, false);
    g.setRowVisible(3, false);

    Out2Excel out = new Out2Excel();
    assertTrue(out.errorMsg, out.exportSingleTable("销售:汇总", g));

    Workbook wb = Workbook.getWorkbook(new ByteArrayInputStream(out.getOutStream().toByteArray()));
    Sheet s = wb.getSheet(0);
    // The colon is left out of the sheet name.
    assertEquals("销售汇总", s.getName());
    assertEquals(3, s.getColumns());
    assertEquals(3, s.getRows());
    assertEquals("地区", s.getCell(0, 0).getContents());
    assertEquals("销售额", s.getCell(1, 0).getContents());
    assertEquals("华东", s.getCell(0, 1).getContents());
    assertEquals(1234.5, ((NumberCell) s.getCell(1, 1)).getValue(), 1e-9);
    assertEquals("1,234.50", s.getCell(1, 1).getContents());
    assertEquals("A/B", s.getCell(2, 1).getContents());
    assertEquals("", s.getCell(0, 2).getContents());
    assertEquals("x", s.getCell(1, 2).getContents());
    Range[] merged = s.getMergedCells();
    assertEquals(1, merged.length);
    assertEquals(1, merged[0].getTopLeft().getColumn());
    assertEquals(2, merged[0].getBottomRight().getColumn());
    // hidden grid lines stay out of sight in the workbook
    assertTrue(s.getColumnView(0).isHidden());
    assertFalse(s.getColumnView(1).isHidden());
    assertTrue(s.getRowView(2).getSize() <= 1);
    assertTrue(s.getRowView(1).getSize() > 1);
    wb.close();
  }

  @Test
  public void hiddenRowUnderATitleIsTheOneHidden() throws Exception {
    Report rpt = new Report();
    rpt.reset(2, 4);
    GridData g = rpt.getGrid();
    g.setCellData(1, 1, "a");
    g.setCellData(1, 2, "b");
    g.setCellData(1, 3, "c");
    g.setRowVisible(2, false);
    // The title row written by this override pushes every grid row down one, so the hidden grid
    // row 2 must be sheet row 2, not row 1, and row 1 keeps its height.
    Out2Excel out = new Out2Excel() {
      protected int writeTitle(jxl.write.WritableSheet ws, int columnCount) throws Exception {
        ws.addCell(new jxl.write.Label(0, 0, "Title"));
        return 1;
      }
    };
    assertTrue(out.errorMsg, out.exportSingleTable("t", g));
    Workbook wb = Workbook.getWorkbook(new ByteArrayInputStream(out.getOutStream().toByteArray()));
    Sheet s = wb.getSheet(0);
    assertEquals("b", s.getCell(0, 2).getContents());
    assertTrue(s.getRowView(2).isHidden());
    assertFalse(s.getRowView(1).isHidden());
    assertTrue(s.getRowView(1).getSize() > 1);
    wb.close();
  }
}
