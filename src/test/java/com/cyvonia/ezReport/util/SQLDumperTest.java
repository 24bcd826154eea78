/*
 * Runs a one-column list report whose SQL data set names SQLDumper as its Java class. System.out
 * is captured during generation, which must print the report title and name, the data set and the
 * SQL. It must still list all three names, and the stored SQL must stay as written.
 */
package com.cyvonia.ezReport.util;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.engine.FrameRunner;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import org.junit.Test;

/** A data set naming SQLDumper prints the SQL it runs and runs it unchanged. */
public class SQLDumperTest {
  static final String SQL = "SELECT ID, NAME FROM EMP ORDER BY ID";

  /** A one-column list report over EMP(ID, NAME, DEPT) in a fresh H2 database. */
  public static Report listReport(String url, String javaClass) throws Exception {
    // DB_CLOSE_DELAY=-1 keeps H2's named in-memory database alive after this connection, so
    // generate's later URL without the option reaches the same EMP table.
    DriverManager.getConnection(url).createStatement().execute("CREATE TABLE EMP(ID INT, NAME VARCHAR(20), DEPT VARCHAR(5));"
        + "INSERT INTO EMP VALUES(1, 'ann', 'A'), (2, 'bob', 'B'), (3, 'cy', 'A')");
    Report r = new Report();
    r.setName("emps");
    r.setTitle("Staff");
    r.reset(3, 3);
    DataSetDef d = r.getDataSetDefs().add();
    d.setName("EMP");
    d.setDataSourceName("EZTEST");
    d.setDataSetType(DataSetDef.DS_TYPE_SQL);
    d.setDefineText(SQL);
    d.setJavaClass(javaClass);
    Cell c = r.getCells().add();
    c.setName("N");
    c.setCol(1);
    c.setRow(1);
    c.setCellType(Cell.CELL_TYPE_LIST);
    // The range is the single cell (1,1), so each record adds one row.
    c.setRange(new CellRange(1, 1, 1, 1));
    c.setExpression("EMP[NAME]");
    return r;
  }

  public static String names(GridData g) {
    StringBuilder b = new StringBuilder();
    // Row 0 is the header line, so reading starts at row 1; "ann bob cy" means one row per record
    // in ID order.
    for (int row = 1; row < g.getRowCount(); row++) b.append(g.getCell(1, row).getCellData()).append(' ');
    return b.toString().trim();
  }

  @Test
  public void printsTheSQLAndRunsItUnchanged() throws Exception {
    Report r = listReport("jdbc:h2:mem:sqldumper;DB_CLOSE_DELAY=-1", SQLDumper.class.getName());
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // The original stream is restored in finally, so a failed generation leaves System.out working
    // for later tests.
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    GridData g;
    try {
      g = FrameRunner.generate(r, "jdbc:h2:mem:sqldumper");
    } finally {
      System.setOut(out);
    }
    String printed = buf.toString("UTF-8");
    assertTrue(printed, printed.contains("Staff(emps)") && printed.contains("EMP") && printed.contains(SQL));
    assertEquals("ann bob cy", names(g));
    // Printing must not change the data set's stored text.
    assertEquals(SQL, r.getDataSetDefs().find("EMP").getDefineText());
  }
}
