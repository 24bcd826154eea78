/*
 * Applies a ReportOptions to a report and checks its effects on the report. The number option is
 * set and the minimum float rows reach only the list cell. Cell maps set column widths and row
 * heights, with a list map covering its whole range. The print settings are stored as an int
 * stream under "print.options". PrintLabelTranslator then maps label names to report texts.
 */
package com.cyvonia.ezReport.util;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.MemStream;
import org.junit.Test;

/** Report options and cell maps applied to a report; print labels. */
public class ReportOptionsTest {
  @Test
  public void applyToChangesTheReportAsGiven() throws Exception {
    Report r = new Report();
    r.setTitle("Sales");
    r.reset(4, 4);
    Cell list = r.getCells().add();
    list.setName("L");
    list.setCellType(Cell.CELL_TYPE_LIST);
    list.setCol(1);
    list.setRow(1);
    list.setRange(new CellRange(1, 1, 2, 2));
    Cell value = r.getCells().add();
    value.setName("V");
    value.setCol(3);
    value.setRow(3);
    ReportOptions o = new ReportOptions();
    o.setNumberDisplayOption(Report.NUMBER_DISP_OPTION_NULL2ZERO);
    o.setMinFloatRows(5);
    o.setPrintZoom(80);
    o.setPrintOrientation(ReportOptions.PRINT_PAGE_HORIZON);
    // "l" reaches the cell named "L", so map names are matched without regard to case.
    o.setCellMap("l").setWidth(99);
    o.setCellMap("V").setHeight(33);
    // A width of 0 leaves column 3 at the default width that column 0 also has.
    o.setCellMap("V").setWidth(0);
    o.applyTo(r);

    GridData g = r.getGrid();
    assertEquals(Report.NUMBER_DISP_OPTION_NULL2ZERO, r.getNumberDisplayOption());
    assertEquals(5, list.getMinFloatRows());
    assertEquals("only list cells float", 0, value.getMinFloatRows());
    assertEquals(99, g.getColWidths(1));
    assertEquals("a list map covers its whole range", 99, g.getColWidths(2));
    assertEquals("width 0 is ignored", g.getColWidths(0), g.getColWidths(3));
    assertEquals(33, g.getRowHeights(3));
    MemStream print = new MemStream((byte[]) g.getExtDatas().getData("print.options"));
    // The stream holds mode, zoom, rows and orientation; mode and rows were never set and read
    // back as -1.
    int[] modeZoomRowsOrientation = {print.readInt(), print.readInt(), print.readInt(), print.readInt()};
    assertArrayEquals(new int[] {-1, 80, -1, ReportOptions.PRINT_PAGE_HORIZON}, modeZoomRowsOrientation);

    PrintLabelTranslator t = new PrintLabelTranslator(r);
    assertEquals("Sales", t.translate("rpttitle"));
    assertEquals("", t.translate("RptSubTitle"));
    // Label names match regardless of case, an unset subtitle gives "", and an unknown label gives
    // null.
    assertNull(t.translate("Nope"));
  }
}
