/*
 * The first test checks SQLProcessor's parse of table names. The second registers the EZTEST data
 * source and a filter that records each call, then runs a list report over H2 with it. It also
 * calls DataFilterProcessor directly to see both the rewritten SQL and the failure cause. The
 * filter and data source are removed in finally, so the last generate runs with no filter.
 */
package com.cyvonia.ezReport.data.filter;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.data.impl.URLDBDataSource;
import com.cyvonia.ezReport.engine.FrameRunner;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.ezReport.util.SQLDumperTest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * A registered DataFilter is asked for the tables of every SQL data set read; the data set then
 * reads through filtered views, which are made on a connection of the registered data source. That
 * connection needs the licence, so without one the data set reads nothing rather than all rows.
 */
public class DataFilterTest {
  @Test
  public void tableNamesOfJoinsAndOfNamesHoldingKeywords() {
    assertArrayEquals(new String[] {"EMP", "DEPT"},
        new SQLProcessor("SELECT E.NAME FROM EMP E JOIN DEPT D ON E.DEPT = D.ID WHERE E.ID > 0").parseTableNames());
    // FROM_DATE contains the word FROM, yet it is not taken as the start of a FROM clause.
    assertArrayEquals(new String[] {"EMP"}, new SQLProcessor("SELECT FROM_DATE FROM EMP").parseTableNames());
    assertArrayEquals(new String[] {"ORDERS"}, new SQLProcessor("SELECT * FROM ORDERS").parseTableNames());
    assertArrayEquals(new String[] {"EMP"}, new SQLProcessor("SELECT * FROM EMP WHERE FROM_DATE > 1").parseTableNames());
  }

  @Test
  public void aRegisteredFilterGuardsTheRowsADataSetReads() throws Exception {
    // Each call adds the data set name and the table list, so the test can check who was asked and
    // how often.
    final List<String> asked = new ArrayList<String>();
    DataFilter deptB = new DataFilter() {
      public String[] getFilterConditions(Report report, DataSetDef def, String[] tables) {
        asked.add(def.getName() + ":" + Arrays.toString(tables));
        return new String[] {"DEPT = 'B'"};
      }
    };
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connections close, so
    // later runs see the same rows.
    String url = "jdbc:h2:mem:datafilter;DB_CLOSE_DELAY=-1";
    Report r = SQLDumperTest.listReport(url, null);
    DataSourceManager.addDataSource("EZTEST", new URLDBDataSource(url), false);
    DataFilterManager.registerDataFilter(deptB);
    try {
      try {
        FrameRunner.generate(r, url);
        fail("read without the filter's view");
      } catch (Exception expected) {
        // The filter was asked exactly once, for data set EMP with the single table EMP.
        assertEquals(Arrays.asList("EMP:[EMP]"), asked);
      }
      DataFilterProcessor p = new DataFilterProcessor(r, r.getDataSetDefs().find("EMP"), "SELECT E.NAME FROM EMP E WHERE E.ID > 0");
      try {
        p.processFilter();
        fail();
      } catch (DataFilterException expected) {
        assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("license"));
        // Even though making the view fails, the request SQL already names a __VW_ view followed
        // by digits in place of EMP, with the alias E kept.
        assertTrue(p.getRequestSQL(), p.getRequestSQL().matches("SELECT E\\.NAME FROM __VW_\\d+ E WHERE E\\.ID > 0"));
      }
    } finally {
      // Done in finally so a failing assertion does not leave the filter registered for other
      // tests.
      DataFilterManager.unregisterDataFilter(deptB);
      DataSourceManager.removeDataSource("EZTEST");
    }
    assertEquals("without a filter all rows are read", "ann bob cy", SQLDumperTest.names(FrameRunner.generate(r, url)));
  }
}
