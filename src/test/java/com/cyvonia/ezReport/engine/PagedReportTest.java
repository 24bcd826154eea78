package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.impl.GroupPagedDataEnv;
import com.cyvonia.ezReport.data.impl.PagedDataEnv;
import com.cyvonia.ezReport.engine.impl.DataPageEngine;
import com.cyvonia.ezReport.engine.impl.GroupDataPageEngine;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.sql.DataSource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * Paged reports as DataPageEngine / GroupDataPageEngine run them (environment, page count, page, generation),
 * over H2 in the compatibility modes the paging data sets handle; test data sources stand in for registered ones.
 */
public class PagedReportTest {
  private static int dbNo;

  /** EMP: ids 1..7, departments A (1-3), B (4-5), C (6-7). */
  private static DataSource h2(String mode) throws Exception {
    String url = "jdbc:h2:mem:paged" + (dbNo++) + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
    try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
      st.execute("CREATE TABLE EMP(ID INT, NAME VARCHAR(20), DEPT VARCHAR(10))");
      for (int i = 1; i <= 7; i++) st.execute("INSERT INTO EMP VALUES(" + i + ",'e" + i + "','" + (i <= 3 ? "A" : i <= 5 ? "B" : "C") + "')");
    }
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL(url);
    return ds;
  }

  /** One row per EMP record: ID listed down column 1, NAME beside it; EMP is the master data set. */
  private static Report listReport(int perPage, String groupField) {
    Report r = new Report();
    r.reset(3, 2);
    Cell c = r.getCells().add();
    c.setCol(1);
    c.setRow(1);
    c.setCellType(Cell.CELL_TYPE_LIST);
    c.setExpression("EMP[ID]");
    c.setRange(new CellRange(1, 1, 2, 1));
    Cell n = r.getCells().add();
    n.setCol(2);
    n.setRow(1);
    n.setExpression("EMP[NAME]");
    n.setValueKind(Cell.VALUE_KIND_FIRST);
    DataSetDef d = r.getDataSetDefs().add();
    d.setName("EMP");
    d.setDataSourceName("db");
    d.setDataSetType(DataSetDef.DS_TYPE_SQL);
    d.setDefineText("SELECT ID, NAME, DEPT FROM EMP ORDER BY ID");
    r.getDataSetDefs().setMasterDataSet("EMP");
    r.getDataSetDefs().setPageRecordCount(perPage);
    r.getDataSetDefs().setGroupField(groupField);
    return r;
  }

  private static List<String> rows(GridData g) {
    List<String> rows = new ArrayList<String>();
    for (int row = 1; row < g.getRowCount(); row++)
      if (g.getCellData(1, row) != null) rows.add(g.getCellData(1, row) + "=" + g.getCellData(2, row));
    return rows;
  }

  private static void pagesOfThree(String mode) throws Exception {
    final DataSource ds = h2(mode);
    Report r = listReport(3, "");
    PagedDataEnv env = new PagedDataEnv() {
      protected DataSource dataSourceOf(DataSetDef def) {
        return ds;
      }
    };
    for (int page : new int[] {1, 2}) { // the engine initializes the environment again for each page
      env.initialize(r);
      assertEquals(3, env.getPageCount());
      env.resetMasterDataSet(page);
      List<String> rows = rows(FrameRunner.generate(r, env));
      assertEquals(page == 1 ? Arrays.asList("4=e4", "5=e5", "6=e6") : Arrays.asList("7=e7"), rows);
    }
  }

  @Test
  public void page2InOracleMode() throws Exception {
    pagesOfThree("Oracle");
  }

  @Test
  public void page2InSqlServerMode() throws Exception {
    pagesOfThree("MSSQLServer");
  }

  @Test
  public void groupPagingGivesEachGroupAPage() throws Exception {
    final DataSource ds = h2("Oracle");
    Report r = listReport(2, "DEPT");
    GroupPagedDataEnv env = new GroupPagedDataEnv() {
      protected DataSource dataSourceOf(DataSetDef def) {
        return ds;
      }
    };
    env.initialize(r);
    assertEquals(3, env.getPageCount());
    env.loadPage(1);
    assertEquals(Arrays.asList("4=e4", "5=e5"), rows(FrameRunner.generate(r, env)));
  }

  @Test
  public void engineFactoryChoosesByMasterDataSet() throws Exception {
    Report r = listReport(3, "");
    assertTrue(EngineFactory.createEngine(r) instanceof DataPageEngine);
    r.getDataSetDefs().setGroupField("DEPT");
    assertTrue(EngineFactory.createEngine(r) instanceof GroupDataPageEngine);
    r.getDataSetDefs().setPageRecordCount(0);
    try {
      EngineFactory.createEngine(r); // a whole-grid engine generates at once: the licence check refuses
      fail();
    } catch (EngineException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("授权"));
    }
  }
}
