package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import java.io.File;
import java.util.HashMap;
import org.junit.Test;

/** The shipped sample reports (WEB-INF/reports) over the sample H2 database, as runGenerate runs them after checkLicense(). */
public class SampleReportFrameTest {
  public static final String URL = "jdbc:h2:mem:samples;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:ezsample.sql'";

  /** The web application folder; Maven runs tests in the project folder, elsewhere give -Dbasedir=project. */
  public static File webapp() {
    return new File(System.getProperty("basedir", System.getProperty("user.dir")), "src/main/webapp");
  }

  public static Report sample(String name) throws Exception {
    Report r = new Report();
    r.loadFromFile(new File(webapp(), "WEB-INF/reports/" + name + ".rpt").getPath());
    return r;
  }

  /** The shown texts of columns 1.. of a row. */
  public static String[] row(GridData g, int row) {
    String[] s = new String[g.getColCount() - 1];
    for (int c = 1; c < g.getColCount(); c++) s[c - 1] = g.getCell(c, row).getShowText();
    return s;
  }

  private static int checkErrors(Report r) throws Exception {
    ReportFrame frame = new ReportFrame(r, FrameRunner.dataEnv(r, URL));
    try {
      ResultGridData result = new ResultGridData(null);
      frame.buildReport(result);
      frame.generateResult(result, null, false);
      frame.buildCheckFormulas();
      frame.runCheckFormulas();
      return frame.checkErrorManager.getTotalErrorCount();
    } finally {
      frame.destroy();
    }
  }

  @Test
  public void fixedReportSumsByConditionAndRunsCellFormulas() throws Exception {
    GridData g = FrameRunner.generate(sample("salessummary"), URL);
    assertArrayEquals(new String[] {"Sales North", "121", "17,845.00", "147.48"}, row(g, 2));
    assertArrayEquals(new String[] {"Outlet", "131", "31,090.00", "237.33"}, row(g, 7));
    assertArrayEquals(new String[] {"Total", "898", "149,059.75", "165.99"}, row(g, 8));
  }

  @Test
  public void checkFormulaPassesAndCatchesAWrongTotal() throws Exception {
    Report r = sample("salessummary");
    assertEquals(0, checkErrors(r));
    r.getCheckFormulas().get(0).setExpression("C8 = C2 + C3 + C4 + C5 + C6");
    assertEquals(1, checkErrors(r));
  }

  @Test
  public void listReportFloatsOneRowPerSaleAndPages() throws Exception {
    Report r = sample("saleslist");
    ReportGenerator.resetParamValues(r); // the default, MinQty 0
    GridData g = FrameRunner.generate(r, URL);
    assertEquals(2 + 36 + 1, g.getRowCount());
    assertArrayEquals(new String[] {"1", "Sales North", "2026-01", "Shelf", "22", "1,958.00"}, row(g, 2));
    assertArrayEquals(new String[] {"36", "Outlet", "2026-06", "Shelf", "17", "3,667.75"}, row(g, 37));
    assertArrayEquals(new String[] {"Total", "", "", "", "898", "149,059.75"}, row(g, 38));
    assertEquals(4, g.getPageCount());
    GridData last = g.getPagedGridData(3);
    assertEquals(2 + 6 + 1, last.getRowCount());
    assertEquals("No.", last.getCell(1, 1).getShowText());
    assertEquals("31", last.getCell(1, 2).getShowText());
    assertEquals("Total", last.getCell(1, 8).getShowText());
  }

  @Test
  public void addUpRunsATotalDownTheList() throws Exception {
    Report r = sample("saleslist");
    ReportGenerator.resetParamValues(r);
    for (int i = 0; i < r.getCells().size(); i++) {
      Cell c = (Cell) r.getCells().get(i);
      if (c.getCol() == 5 && c.getRow() == 2) c.setExpression("AddUp()");
    }
    GridData g = FrameRunner.generate(r, URL);
    assertEquals("1", row(g, 2)[4]);
    assertEquals("36", row(g, 37)[4]);
  }

  @Test
  public void inputReportBindsCellsToKeyedFields() throws Exception {
    Report r = sample("budgetinput");
    assertTrue(r.canInput());
    ReportInputInfo info = new ReportInputInfo();
    ReportFrame frame = new ReportFrame(r, FrameRunner.dataEnv(r, URL));
    try {
      frame.buildReport(info.getResultGrid());
      info.setDataCenter(frame.getDataCenter());
      info.initialize(r, frame.getDataEnv());
      frame.collectInputInfo(info);
      frame.generateResult(info.getResultGrid(), frame.getDataCenter(), false);
    } finally {
      frame.destroy();
    }
    GridData g = info.getResultGrid().getGridData();
    assertArrayEquals(new String[] {"Sales East", "71,000.00", ""}, row(g, 3));
    assertArrayEquals(new String[] {"Total", "362,000.00", ""}, row(g, 8));
    assertEquals("AMOUNT", info.getCellField(2, 3).getFieldName());
    assertEquals("NOTE", info.getCellField(3, 3).getFieldName());
    HashMap key = info.getBindingKey(2, 3);
    assertEquals("D02", String.valueOf(key.get("DEPT_CODE")));
    assertEquals("2026", String.valueOf(key.get("BUDGET_YEAR")));
    assertNull(info.getCellField(2, 8));
  }
}
