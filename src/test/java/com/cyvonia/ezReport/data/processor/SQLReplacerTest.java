/*
 * DeptA puts a DEPT condition, taken from the class parameter, ahead of ORDER BY. The test names
 * it as "class name:A" through listReport, checks the generated names, then opens the EMP data set
 * directly to count its rows before and after a rewind.
 */
package com.cyvonia.ezReport.data.processor;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.engine.FrameRunner;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.ezReport.util.SQLDumperTest;
import com.cyvonia.sql.InputDataSet;
import org.junit.Test;

/** A SQLReplacer named by a data set: its SQL is what the data set reads, also after a rewind. */
public class SQLReplacerTest {
  public static class DeptA implements SQLReplacer {
    public String tryReplaceSQL(String sql, DataInitEvent event) {
      // For example, "... ORDER BY NAME" becomes "... WHERE DEPT = 'A' ORDER BY NAME"; SQL without
      // ORDER BY comes back unchanged.
      return sql.replace("ORDER BY", "WHERE DEPT = '" + event.getClassParameter() + "' ORDER BY");
    }
  }

  private static int count(InputDataSet ds) throws Exception {
    int n = 0;
    while (ds.next()) n++;
    return n;
  }

  @Test
  public void replacedSQLIsReadAgainAfterFirst() throws Exception {
    Report r = SQLDumperTest.listReport("jdbc:h2:mem:replacer;DB_CLOSE_DELAY=-1", DeptA.class.getName() + ":A");
    assertEquals("ann cy", SQLDumperTest.names(FrameRunner.generate(r, "jdbc:h2:mem:replacer")));
    InputDataSet ds = FrameRunner.dataEnv(r, "jdbc:h2:mem:replacer").getDataSet("EMP");
    ds.open();
    assertEquals(2, count(ds));
    // After first the count must still be 2, so the rewound read uses the replaced SQL.
    ds.first();
    assertEquals(2, count(ds));
    ds.close();
  }
}
