package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Formula;
import com.cyvonia.ezReport.report.Report;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.Test;

/** Check formulas over generated input data, run in the order of ReportChecker.testCheck after its licence check. */
public class ReportCheckerTest {
  private static Cell sum(Report r, int col, String expr) {
    Cell c = r.getCells().add();
    c.setCol(col);
    c.setRow(1);
    c.setExpression(expr);
    c.setValueKind(Cell.VALUE_KIND_SUM);
    return c;
  }

  private static Formula check(Report r, String expr, String text) {
    Formula f = r.getCheckFormulas().add();
    f.setExpression(expr);
    f.setDescription(text);
    f.setLevel(Formula.CHECK_LEVEL_ERROR);
    return f;
  }

  @Test
  public void failingCheckFormulaIsReportedWithItsCell() throws Exception {
    String url = "jdbc:h2:mem:checker;DB_CLOSE_DELAY=-1";
    try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
      st.execute("CREATE TABLE PAY(AMT INT, BONUS INT)");
      st.execute("INSERT INTO PAY VALUES(40, 1), (70, 2)");
    }
    Report r = new Report();
    r.reset(4, 2);
    DataSetDef d = r.getDataSetDefs().add();
    d.setName("PAY");
    d.setDataSourceName("db");
    d.setDataSetType(DataSetDef.DS_TYPE_SQL);
    d.setDefineText("SELECT AMT, BONUS FROM PAY");
    sum(r, 1, "PAY[AMT]");
    sum(r, 2, "PAY[BONUS]");
    check(r, "B1 = 3", "bonus total");
    check(r, "A1 <= 100", "pay at most 100");

    ReportFrame frame = new ReportFrame(r, FrameRunner.dataEnv(r, url));
    try {
      ReportInputInfo info = new ReportInputInfo(); // ReportChecker.generateInputData
      info.setDataCenter(frame.getDataCenter());
      info.initialize(r, frame.getDataEnv());
      frame.buildReport(info.getResultGrid());
      frame.collectInputInfo(info);
      frame.generateResult(info.getResultGrid(), frame.getDataCenter(), false);
      frame.buildCalculateFormulas(); // runCalculateFormulas, reShowResultData
      frame.runCalculateFormulas();
      frame.showResultData(info.getResultGrid(), false);
      assertEquals("110", info.getResultGrid().getGridData().getCellData(1, 1));
      frame.buildCheckFormulas(); // runCheckFormulas
      frame.checkErrorManager.setMaxKeepErrorCount(Integer.MAX_VALUE);
      frame.runCheckFormulas();
      FmlErrorManager em = frame.checkErrorManager;
      assertEquals(1, em.getKeptErrorCount());
      FmlErrorItem e = em.getKeptError(0);
      assertEquals("A1 <= 100", e.getExperession());
      assertEquals("pay at most 100", e.getDescription());
      assertEquals(1, e.getErrorCellCount());
      assertEquals(1, e.getErrorCellColNum(0));
      assertEquals(1, e.getErrorCellRowNum(0));
    } finally {
      frame.destroy();
    }
  }
}
