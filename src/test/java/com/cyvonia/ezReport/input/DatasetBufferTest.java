/*
 * Checks DatasetBuffer against an H2 in-memory ITEMS table. Rows are read through a
 * ResultSetInputDataSet opened on a definition whose ID field is the key, then edited in the
 * buffer, which tracks a state per record. applyUpdates writes the edits back through a DBConnect
 * that opens the same database. A separate connection then reads the table to compare the result.
 */
package com.cyvonia.ezReport.input;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.impl.ResultSetInputDataSet;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.FieldDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.DBConnect;
import com.cyvonia.util.DuplicationException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.Test;

/** DatasetBuffer loads rows from a data set, and applyUpdates writes the edits back. */
public class DatasetBufferTest {
  /**
   * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the data
   * set, the DBConnect and connection c all see one ITEMS table.
   */
  private static final String URL = "jdbc:h2:mem:dsbuf;DB_CLOSE_DELAY=-1";

  /**
   * Flattens the table to ID, NAME and QTY followed by ";" for each row in ID order, so the saved
   * state is checked with one string compare; a null QTY appends "null".
   */
  private static String rows(Connection c) throws SQLException {
    StringBuilder sb = new StringBuilder();
    try (ResultSet rs = c.createStatement().executeQuery("SELECT ID, NAME, QTY FROM ITEMS ORDER BY ID")) {
      while (rs.next()) sb.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getObject(3)).append(';');
    }
    return sb.toString();
  }

  @Test
  public void editsAreSavedAsInsertUpdateDelete() throws Exception {
    Connection c = DriverManager.getConnection(URL);
    try (Statement st = c.createStatement()) {
      st.execute("CREATE TABLE ITEMS(ID INT PRIMARY KEY, NAME VARCHAR(20), QTY INT)");
      st.execute("INSERT INTO ITEMS VALUES (1,'a',10),(2,'b',20),(3,'c',30)");
    }
    DataSetDef def = new DataSetDef();
    def.setName("ITEMS");
    def.setDefineText("SELECT ID, NAME, QTY FROM ITEMS ORDER BY ID");
    // ID is the only key field; findRecord, deleteRecord and appendRecord take its value as text.
    FieldDef key = def.getFields().add();
    key.setName("ID");
    key.setFieldName("ID");
    key.setTableName("ITEMS");
    key.setDataType(5);
    key.setIsKey(true);
    ResultSetInputDataSet in = new ResultSetInputDataSet(DriverManager.getConnection(URL), new Report(), def);
    in.open();
    DatasetBuffer buf = new DatasetBuffer("ITEMS");
    buf.initFields(def.getFields(), in.getMetaData());
    buf.loadData(in);
    in.close();
    assertEquals(3, buf.size());
    assertEquals("Default", buf.getRecord(0).getRecordState());

    buf.findRecord("2").setData(buf.findField("NAME"), "bb");
    // The deleted record stays at its position (index 0) marked Deleting until applyUpdates runs.
    buf.deleteRecord("1");
    RecordBuffer added = buf.appendRecord("4");
    added.setData(buf.findField("NAME"), "d");
    assertEquals("Modified", buf.findRecord("2").getRecordState());
    assertEquals("Deleting", buf.getRecord(0).getRecordState());
    assertEquals("Inserted", added.getRecordState());
    // The key text "4" given to appendRecord is stored in the ID field and read back as Integer 4.
    assertEquals(Integer.valueOf(4), added.getData(buf.findField("ID")));
    assertSame(added, buf.findByFieldValue(buf.findField("NAME"), "d"));
    try {
      // Key 3 is already held by a loaded row, so appending it throws DuplicationException.
      buf.appendRecord("3");
      fail("an existing key is refused");
    } catch (DuplicationException expected) {
    }

    buf.applyUpdates(new DBConnect() {
      protected Connection createConnection() throws SQLException {
        return DriverManager.getConnection(URL);
      }
    });
    // Row 1 is deleted, row 2 has NAME "bb", and row 4 is inserted with only ID and NAME set, so
    // its QTY is null.
    assertEquals("2bb20;3c30;4dnull;", rows(c));
    // After saving, the deleted record has left the buffer (3 remain) and the inserted one is back
    // to Default.
    assertEquals(3, buf.size());
    assertEquals("Default", added.getRecordState());
    c.createStatement().execute("DROP TABLE ITEMS");
    c.close();
  }
}
