/*
 * db makes a separate H2 database on each call, optionally in a compatibility MODE, holding EMP
 * rows 1 to 6 and a row 7 that is NULL apart from ID. def wraps SQL text as a SQL data set, and
 * ids rewinds with first before collecting the ID column. The tests cover named parameter binding,
 * getter conversions, NULLs, an unknown parameter, and the Oracle and SQL Server subclasses, which
 * page by firstRowNum and lastRowNum once isExecute is set.
 */
package com.cyvonia.ezReport.data.impl;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** JDBC data sets over an in-memory H2 database: named parameters, typed getters, paging. */
public class ResultSetInputDataSetTest {
  /**
   * Incremented on every call, so no two tests share a database.
   */
  private static int dbNo;

  private static Connection db(String mode) throws Exception {
    Connection c = DriverManager.getConnection("jdbc:h2:mem:rsids" + (dbNo++) + (mode == null ? "" : ";MODE=" + mode));
    try (Statement st = c.createStatement()) {
      st.execute("CREATE TABLE EMP(ID INT, NAME VARCHAR(20), PAY DECIMAL(10,2), HIRED DATE, BOSS BOOLEAN)");
      for (int i = 1; i <= 6; i++)
        st.execute("INSERT INTO EMP VALUES(" + i + ",'e" + i + "'," + (i * 100 + 0.5) + ",DATE '2020-01-0" + i + "'," + (i == 1) + ")");
      st.execute("INSERT INTO EMP VALUES(7,NULL,NULL,NULL,NULL)");
    }
    return c;
  }

  private static DataSetDef def(String sql) {
    DataSetDef d = new DataSetDef();
    d.setName("EMP");
    d.setDataSetType(DataSetDef.DS_TYPE_SQL);
    d.setDefineText(sql);
    return d;
  }

  private static List<Integer> ids(ResultSetInputDataSet ds) throws DBException {
    List<Integer> ids = new ArrayList<Integer>();
    ds.first();
    while (ds.next()) ids.add(ds.getInt(ds.fieldIndexOf("id")));
    return ids;
  }

  @Test
  public void namedParameterSelectsRowsAndGettersConvert() throws Exception {
    Connection c = db(null);
    Report report = new Report();
    Parameter p = report.getParameters().add();
    p.setName("MinPay");
    p.setDataType(3);
    p.setDouble(300);
    // Both uses of ?MinPay bind 300. PAY >= 300 matches rows 3 to 6, ID = 300 matches none, and
    // row 7's NULL PAY drops out.
    DataSetDef d = def("SELECT ID, NAME, PAY, HIRED, BOSS FROM EMP WHERE PAY >= ?MinPay OR ID = ?MinPay ORDER BY ID");
    ResultSetInputDataSet ds = new ResultSetInputDataSet(c, report, d);
    ds.open();
    assertEquals(5, ds.getMetaData().getFieldCount());
    assertTrue(ds.next());
    assertEquals(3, ds.getInt(1));
    assertEquals("e3", ds.getString(2));
    assertEquals(300.5, ds.getDouble(3), 1e-9);
    // The same column reads as 300 through getInt from 300.5, and ID reads as "3" through
    // getString.
    assertEquals(300, ds.getInt(3));
    assertEquals("3", ds.getString(1));
    assertEquals("2020-01-03", new java.text.SimpleDateFormat("yyyy-MM-dd").format(ds.getDate(4)));
    assertFalse(ds.getBoolean(5));
    assertEquals("e3", ds.getObject("name"));
    // ids calls first, so all four matching rows come back even though row 3 was already read.
    assertEquals(java.util.Arrays.asList(3, 4, 5, 6), ids(ds));
    assertEquals("the pretreated SQL is put back", "SELECT ID, NAME, PAY, HIRED, BOSS FROM EMP WHERE PAY >= ?MinPay OR ID = ?MinPay ORDER BY ID", d.getDefineText());
    ds.close();
    assertFalse(ds.isActive());
    // Closing the data set also closes the connection it was given.
    assertTrue(c.isClosed());
  }

  @Test
  public void nullValuesReadAsNull() throws Exception {
    ResultSetInputDataSet ds = new ResultSetInputDataSet(db(null), new Report(), def("SELECT NAME, PAY, HIRED FROM EMP WHERE ID = 7"));
    ds.open();
    assertTrue(ds.next());
    assertNull(ds.getString(1));
    // A NULL number reads as 0, and wasNull then reports true.
    assertEquals(0, ds.getDouble(2), 0);
    assertTrue(ds.wasNull());
    assertNull(ds.getObject("HIRED"));
    assertFalse(ds.next());
    ds.close();
  }

  @Test(expected = DBException.class)
  public void unknownParameterFails() throws Exception {
    new ResultSetInputDataSet(db(null), new Report(), def("SELECT * FROM EMP WHERE ID = ?Nope")).open();
  }

  @Test
  public void oracleModePagesWithRownum() throws Exception {
    OracleInputDataSet ds = new OracleInputDataSet(db("Oracle"), new Report(), def("SELECT ID FROM EMP ORDER BY ID"));
    // Bounds 2 and 4 yield IDs 3 and 4; in the SQL Server test, bounds 4 and 6 likewise yield 5
    // and 6.
    ds.firstRowNum = 2;
    ds.lastRowNum = 4;
    ds.open();
    assertFalse("open only runs while isExecute", ds.isActive());
    ds.isExecute = true;
    ds.open();
    assertEquals(java.util.Arrays.asList(3, 4), ids(ds));
    ds.close();
  }

  @Test
  public void sqlServerModePagesWithScrolling() throws Exception {
    SQLServerInputDataSet ds = new SQLServerInputDataSet(db("MSSQLServer"), new Report(), def("SELECT ID FROM EMP ORDER BY ID"));
    ds.firstRowNum = 4;
    ds.lastRowNum = 6;
    ds.isExecute = true;
    ds.open();
    assertEquals(java.util.Arrays.asList(5, 6), ids(ds));
    // The second ids call rewinds with first and must get the same two rows again.
    assertEquals("rewinding gives the same page", java.util.Arrays.asList(5, 6), ids(ds));
    ds.close();
  }
}
