package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.impl.PagedDataEnv;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import javax.sql.DataSource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class PagedReportTest {
  private static DataSource h2(String name, String mode) throws Exception {
    String url = "jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
    try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
      st.execute("CREATE TABLE EMP(ID INT, NAME VARCHAR(20), DEPT VARCHAR(10))");
      for (int i = 1; i <= 7; i++) st.execute("INSERT INTO EMP VALUES(" + i + ",'e" + i + "','" + (i <= 3 ? "A" : i <= 5 ? "B" : "C") + "')");
    }
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL(url);
    return ds;
  }

  private static Report listReport(int perPage) {
    Report r = new Report();
    r.reset(3, 2);
    Cell c = r.getCells().add();
    c.setCol(1);
    c.setRow(1);
    c.setCellType(Cell.CELL_TYPE_LIST);
    c.setExpression("EMP[ID]");
    c.setRange(new com.cyvonia.ezReport.report.CellRange(1, 1, 2, 1));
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
    return r;
  }

  @Test
  public void oracle() throws Exception {
    final DataSource ds = h2("pgora", "Oracle");
    Report r = listReport(3);
    PagedDataEnv env = new PagedDataEnv() {
      protected DataSource dataSourceOf(DataSetDef def) { return ds; }
    };
    env.initialize(r);
    assertEquals(3, env.getPageCount());
    env.resetMasterDataSet(1);
    GridData g = FrameRunner.generate(r, env);
    for (int row = 0; row < g.getRowCount(); row++) {
      StringBuilder sb = new StringBuilder();
      for (int col = 0; col < g.getColCount(); col++) sb.append(g.getCellData(col, row)).append('|');
      System.out.println(sb);
    }
  }
}
