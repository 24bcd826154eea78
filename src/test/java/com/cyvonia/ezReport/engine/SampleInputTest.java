package com.cyvonia.ezReport.engine;

import static com.cyvonia.ezReport.engine.SampleReportFrameTest.row;
import static com.cyvonia.ezReport.engine.SampleReportFrameTest.sample;
import static org.junit.Assert.*;

import com.cyvonia.ezReport.input.*;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.DBConnect;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;

/**
 * The sample input report (budgetinput) as InputDataAnalyzer takes a submission, from behind its licence check:
 * the DataCenter of ReportChecker.generateInputData takes the calls fixProcess/floatProcess make, checkReport
 * regenerates from it and runs the check formulas, and the data sets are saved as DataCenter.applyUpdates does.
 */
public class SampleInputTest {
  private static final String URL = "jdbc:h2:mem:inputsave;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:ezsample.sql'";
  private Report r;
  private ReportFrame frame;
  private ReportInputInfo info;
  private DataCenter dc;

  @Before
  public void generateInputData() throws Exception { // ReportChecker.generateInputData after checkLicense
    try (Connection c = DriverManager.getConnection(URL)) {
      c.createStatement().execute("DELETE FROM BUDGET WHERE BUDGET_YEAR = 2024");
      c.createStatement().execute("UPDATE BUDGET SET AMOUNT = 71000, NOTE = '' WHERE DEPT_CODE = 'D02' AND BUDGET_YEAR = 2026");
      c.createStatement().execute("MERGE INTO BUDGET VALUES ('D02', 2025, 77000, ''), ('D06', 2025, 73000, '')");
    }
    r = sample("budgetinput");
    generate();
  }

  private void generate() throws Exception {
    frame = new ReportFrame(r, FrameRunner.dataEnv(r, URL));
    info = new ReportInputInfo();
    info.setDataCenter(frame.getDataCenter());
    info.initialize(r, frame.getDataEnv());
    frame.buildReport(info.getResultGrid());
    frame.collectInputInfo(info);
    frame.generateResult(info.getResultGrid(), frame.getDataCenter(), false);
    dc = frame.getDataCenter();
  }

  @After
  public void destroy() {
    frame.destroy();
  }

  /** checkReport: ReportChecker.reGenerateFromDataCenter, then runCheckFormulas. */
  private GridData regenerate() throws Exception {
    frame.clearDataContents();
    frame.setLoadFromDataCenter(true);
    info = new ReportInputInfo();
    info.setDataCenter(dc);
    info.initialize(r, frame.getDataEnv());
    info.getResultGrid().setGridData(r.getGrid().makeCopy());
    frame.generateData(dc, false);
    frame.setLoadFromDataCenter(false);
    frame.showResultData(info.getResultGrid(), false);
    frame.buildCheckFormulas();
    frame.checkErrorManager.setMaxKeepErrorCount(Integer.MAX_VALUE);
    frame.runCheckFormulas();
    return info.getResultGrid().getGridData();
  }

  /** The fixed cell B3 (Sales East) as fixProcess writes it, with the record key and binding key the page got. */
  private void editFixed(String value) throws Exception {
    DatasetBuffer ds = dc.findDataset("BUDGET");
    RecordBuffer rec = ds.findOrCreateRecord(info.getCellInfo(2, 3).getRecordKey());
    rec.applyBindingKeys(info.getBindingKey(2, 3));
    rec.setAsString(ds.findField("AMOUNT"), value);
  }

  private String table() throws SQLException {
    StringBuilder sb = new StringBuilder();
    try (Connection c = DriverManager.getConnection(URL);
         ResultSet rs = c.createStatement().executeQuery("SELECT DEPT_CODE, BUDGET_YEAR, AMOUNT FROM BUDGET"
             + " WHERE DEPT_CODE IN ('D01', 'D02', 'D06') ORDER BY BUDGET_YEAR, DEPT_CODE")) {
      while (rs.next()) sb.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(' ').append(rs.getBigDecimal(3)).append(';');
    }
    return sb.toString();
  }

  @Test
  public void changedFixedCellNewAndDeletedFloatRowsAreSaved() throws Exception {
    editFixed("80000");
    DatasetBuffer earlier = dc.findDataset("EARLIER");
    String d02 = info.getCellInfo(1, 10).getRecordKey(1), d06 = info.getCellInfo(1, 10).getRecordKey(5);
    assertEquals("D02&2025", d02);
    RecordBuffer mod = earlier.findOrCreateRecord(d02); // doFloatModify
    mod.setAsString(earlier.findField("AMOUNT"), "78,000");
    RecordBuffer add = earlier.appendRecord(""); // doFloatInsert
    add.setAsString(earlier.findField("DEPT_CODE"), "D01");
    add.setAsString(earlier.findField("BUDGET_YEAR"), "2024");
    add.setAsString(earlier.findField("AMOUNT"), "12000.5");
    add.refreshDimValues(null);
    earlier.deleteRecord(d06); // doFloatDelete

    GridData g = regenerate();
    assertEquals(0, frame.checkErrorManager.getKeptErrorCount());
    assertArrayEquals(new String[] {"Sales East", "80,000.00", ""}, row(g, 3));
    assertArrayEquals(new String[] {"Total", "371,000.00", ""}, row(g, 8));
    assertArrayEquals(new String[] {"D05", "2025", "90,000.00"}, row(g, 14));
    assertArrayEquals(new String[] {"D01", "2024", "12,000.50"}, row(g, 15)); // D06 2025 is gone

    for (int i = 0; i < dc.getDatasetCount(); i++)
      dc.getDataset(i).applyUpdates(new DBConnect() {
        protected Connection createConnection() throws SQLException {
          return DriverManager.getConnection(URL);
        }
      });
    assertEquals("D01 2024 12000.50;D01 2025 30000.00;D02 2025 78000.00;D01 2026 41000.00;D02 2026 80000.00;D06 2026 65000.00;",
        table());
  }

  @Test
  public void listRowWithANullKeyFieldGetsTheKeyOfItsRecord() throws Exception {
    frame.destroy();
    r.getDataSetDefs().find("EARLIER").setDefineText("SELECT D.DEPT_CODE, B.BUDGET_YEAR, B.AMOUNT FROM DEPT D"
        + " LEFT JOIN BUDGET B ON B.DEPT_CODE = D.DEPT_CODE AND B.BUDGET_YEAR < 2025 ORDER BY D.DEPT_CODE"); // none before 2025
    generate();
    assertEquals("D02&", info.getCellInfo(1, 10).getRecordKey(1));
    assertNotNull(dc.findDataset("EARLIER").findRecord("D02&"));
  }

  @Test
  public void budgetBreakingTheCheckFormulaGivesItsError() throws Exception {
    editFixed("300000");
    assertEquals("591,000.00", regenerate().getCell(2, 8).getShowText());
    List errors = new ArrayList();
    for (int i = 0; i < frame.checkErrorManager.getKeptErrorCount(); i++) errors.add(frame.checkErrorManager.getKeptError(i));
    assertEquals(1, errors.size());
    FmlErrorItem e = (FmlErrorItem) errors.get(0);
    assertEquals("B8 <= 500000", e.getExperession());
    String html = InputDataAnalyzer.createErrorTRstr(errors, "h", "t");
    assertTrue(html, html.contains("The budgets add up to at most 500000"));
    assertTrue(table(), table().contains("D02 2026 71000.00"));
  }
}
