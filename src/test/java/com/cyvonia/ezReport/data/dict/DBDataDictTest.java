/*
 * Gives each test a fresh in-memory H2 database holding the dictionary tables and a few rows, then
 * drives DBDataDict against it. An anonymous subclass's openConnection wraps the one test
 * connection in PoolConnection, so every dictionary call sees the same data. The tests cover
 * look-ups, ordering by the *_ORDER columns, how SQL NULLs are turned into empty strings, missing
 * items, grouped tables, and adds and swaps written back to the same tables.
 */
package com.cyvonia.ezReport.data.dict;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.impl.PoolConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DBDataDict answers look-ups from the JQSYS_DD_* tables of an in-memory H2 database. */
public class DBDataDictTest {
  private static final String ROOT = "00000000000000000000000000000000";
  private Connection conn;
  private DBDataDict dict;

  @Before
  public void setUp() throws Exception {
    // The nanoTime suffix gives each test its own database, so rows added in one test never reach
    // another.
    conn = DriverManager.getConnection("jdbc:h2:mem:dd" + System.nanoTime());
    // With autocommit off, the single commit after all the inserts makes the setup one
    // transaction.
    conn.setAutoCommit(false);
    exec("CREATE TABLE JQSYS_DD_ANALYSISTHEMES(AT_GUID VARCHAR PRIMARY KEY, AT_NAME VARCHAR, AT_TITLE VARCHAR,"
        + " AT_DESCRIPTION VARCHAR, AT_TABLENAMES VARCHAR, AT_ORDER VARCHAR)",
        "CREATE TABLE JQSYS_DD_TABLES(TB_GUID VARCHAR PRIMARY KEY, TB_NAME VARCHAR, TB_TITLE VARCHAR, TB_TABLETYPE INT,"
        + " TB_DESCRIPTION VARCHAR, TB_ORDER VARCHAR, TB_CALCFIELD VARCHAR)",
        "CREATE TABLE JQSYS_DD_TABLEFIELDS(FD_GUID VARCHAR PRIMARY KEY, FD_TABLENAME VARCHAR, FD_NAME VARCHAR,"
        + " FD_TITLE VARCHAR, FD_DESCRIPTION VARCHAR, FD_DATATYPE INT, FD_DECIMAL INT, FD_SIZE INT, FD_FORMATSTR VARCHAR,"
        + " FD_OPTION INT, FD_ENUMDICT VARCHAR, FD_CALIBER VARCHAR, FD_CATEGORY VARCHAR, FD_ORDER VARCHAR)",
        "CREATE TABLE JQSYS_DD_TABLEFILTERS(FT_GUID VARCHAR PRIMARY KEY, FT_TABLENAME VARCHAR, FT_TITLE VARCHAR,"
        + " FT_FORMULA VARCHAR, FT_DESCRIPTION VARCHAR, FT_ORDER VARCHAR)",
        "CREATE TABLE JQSYS_DD_CALIBERS(CB_GUID VARCHAR PRIMARY KEY, CB_NAME VARCHAR, CB_TITLE VARCHAR,"
        + " CB_DESCRIPTION VARCHAR, CB_ORDER VARCHAR)",
        "CREATE TABLE JQSYS_DD_CALIBERENTRYS(CE_GUID VARCHAR PRIMARY KEY, CE_CALIBERNAME VARCHAR, CE_TITLE VARCHAR,"
        + " CE_FORMULA VARCHAR, CE_ORDER VARCHAR)",
        "CREATE TABLE JQSYS_DD_ENUMDICTS(ED_GUID VARCHAR PRIMARY KEY, ED_NAME VARCHAR, ED_TITLE VARCHAR,"
        + " ED_CODEFIELD VARCHAR, ED_MEANFIELD VARCHAR, ED_SOURCETABLE VARCHAR, ED_TREETYPE INT,"
        + " ED_TREEINFOSTR VARCHAR, ED_ORDER VARCHAR)",
        "CREATE TABLE JQSYS_DD_TABLEGRPS(GRP_GUID VARCHAR PRIMARY KEY, GRP_NAME VARCHAR, GRP_TITLE VARCHAR,"
        + " GRP_DESCR VARCHAR, GRP_PARENTGUID VARCHAR, GRP_ORDER VARCHAR, GRP_ISHIDDEN BOOLEAN)",
        "CREATE TABLE JQSYS_DD_TABLERELS(REL_RPTGUID VARCHAR, REL_GRPGUID VARCHAR, REL_ORDER VARCHAR,"
        + " PRIMARY KEY(REL_RPTGUID, REL_GRPGUID))",
        "INSERT INTO JQSYS_DD_ANALYSISTHEMES VALUES('A1', 'SALES', '销售', '', 'ORDERS;REGION_T', '1')",
        "INSERT INTO JQSYS_DD_TABLES VALUES('T1', 'ORDERS', '订单', 0, 'd', '2', 'CNT'), ('T2', 'REGION_T', '地区', 1, '', '1', NULL)",
        "INSERT INTO JQSYS_DD_TABLEFIELDS VALUES"
        + "('F1', 'ORDERS', 'AMOUNT', '金额', NULL, 3, 2, 0, NULL, 1, NULL, NULL, NULL, '2'),"
        + "('F2', 'ORDERS', 'REGION', '地区', '', 6, 0, 8, '', 0, 'REGIONS', 'AREA', '基本', '1'),"
        + "('F3', 'REGION_T', 'CODE', '编码', '', 6, 0, 4, '', 0, '', '', '', '1')",
        "INSERT INTO JQSYS_DD_TABLEFILTERS VALUES('FT1', 'ORDERS', '大单', 'AMOUNT>1000', '', '1')",
        "INSERT INTO JQSYS_DD_CALIBERS VALUES('C1', 'AREA', '区域', NULL, '1')",
        "INSERT INTO JQSYS_DD_CALIBERENTRYS VALUES('E1', 'AREA', '北', 'REGION=\"N\"', '2'), ('E2', 'AREA', '南', 'REGION=\"S\"', '1')",
        "INSERT INTO JQSYS_DD_ENUMDICTS VALUES('D1', 'REGIONS', '地区', 'CODE', 'NAME', 'REGION_T', 1, '2;2', '1')",
        "INSERT INTO JQSYS_DD_TABLEGRPS VALUES('G1', 'BASE', '基础', '', '" + ROOT + "', '1', FALSE)",
        "INSERT INTO JQSYS_DD_TABLERELS VALUES('T1', 'G1', '1')");
    conn.commit();
    // Overriding openConnection makes every query of the dictionary run on this test's connection,
    // wrapped in PoolConnection.
    dict = new DBDataDict("dict") {
      protected Connection openConnection() throws SQLException {
        return new PoolConnection(conn);
      }
    };
  }

  @After
  public void tearDown() throws Exception {
    conn.close();
  }

  /**
   * Runs the statements in the given order on one Statement, which try-with-resources closes at
   * the end.
   */
  private void exec(String... sqls) throws SQLException {
    try (Statement st = conn.createStatement()) {
      for (String s : sqls) st.execute(s);
    }
  }

  @Test
  public void answersTableFieldEnumAndCaliberLookups() throws Exception {
    TableItem t = dict.getTable("ORDERS");
    assertEquals("T1", t.getGuid());
    assertEquals("订单", t.getTitle());
    assertEquals("CNT", t.getCalcField());
    assertEquals(1, dict.getTable("REGION_T").getTableType());
    // Tables come back in TB_ORDER order: REGION_T with '1' before ORDERS with '2'.
    TableItem[] tables = dict.getTables();
    assertEquals("REGION_T", tables[0].getName());
    assertEquals("ORDERS", tables[1].getName());

    // Fields come back in FD_ORDER order, so REGION with '1' comes before AMOUNT with '2'.
    TableFieldItem[] fields = dict.getTableFields("ORDERS");
    assertEquals(2, fields.length);
    assertEquals("REGION", fields[0].getName());
    assertEquals(8, fields[0].getSize());
    assertEquals("REGIONS", fields[0].getEnumDictName());
    TableFieldItem amount = dict.getTableField("ORDERS", "AMOUNT");
    assertEquals(3, amount.getDataType());
    assertEquals(2, amount.getDecimal());
    assertEquals(1, amount.getOption());
    // SQL NULLs reach callers that split/compare these without null checks
    assertEquals("", amount.getFormatString());
    // AMOUNT's FD_ENUMDICT and FD_CALIBER are NULL in the row, yet both getters return an empty
    // string.
    assertEquals("", amount.getEnumDictName());
    assertEquals("", amount.getCaliberName());
    // An unknown table gives an empty field array, whereas getTable throws.
    assertEquals(0, dict.getTableFields("NOPE").length);
    assertEquals("AMOUNT>1000", dict.getTableFilters("ORDERS")[0].getFormula());

    EnumDictItem e = dict.getEnumDict("REGIONS");
    assertEquals("CODE", e.getCodeField());
    assertEquals("REGION_T", e.getSouceTable());
    assertEquals(1, e.getTreeType());
    assertEquals("区域", dict.getCaliber("AREA").getTitle());
    CaliberEntryItem[] entries = dict.getCaliberEntrys("AREA");
    // Caliber entries follow CE_ORDER, so E2 with '1' comes before E1 with '2'.
    assertEquals("南", entries[0].getTitle());
    assertEquals("REGION=\"N\"", dict.getCaliberEntry("E1").getFormula());
    assertEquals("ORDERS;REGION_T", dict.getTheme("SALES").getTableNames());

    // G1 is the only group row, and looking up groups with an empty parent returns it.
    TableGroupItem[] top = dict.getTableGroups("");
    assertEquals(1, top.length);
    assertEquals("BASE", top[0].getName());
    assertEquals("ORDERS", dict.getTablesByGroup("G1")[0].getName());
    // With an empty group id, the result is the tables that have no TABLERELS row, which here is
    // only REGION_T.
    TableItem[] loose = dict.getTablesByGroup("");
    assertEquals(1, loose.length);
    assertEquals("REGION_T", loose[0].getName());

    TableGroup root = new TableGroup(dict);
    root.load();
    // After two loads the group still holds one sub-group, so loading again does not append
    // duplicates.
    root.load(); // a reload replaces the sub-groups
    assertEquals(1, root.size());
  }

  @Test
  public void missingItemsAreDictErrors() throws Exception {
    // Every missing-name look-up must throw DictException; getTableGroup is the exception and
    // returns null.
    call(() -> dict.getTable("NOPE"));
    call(() -> dict.getTableField("ORDERS", "NOPE"));
    call(() -> dict.getEnumDict("NOPE"));
    call(() -> dict.getCaliber("NOPE"));
    call(() -> dict.getTheme("NOPE"));
    assertNull(dict.getTableGroup("NOPE"));
  }

  /**
   * Lets the lambdas in missingItemsAreDictErrors throw the checked DictException.
   */
  private interface Lookup {
    Object get() throws DictException;
  }

  /**
   * Passes only if get throws DictException; a normal return fails the test.
   */
  private static void call(Lookup l) {
    try {
      l.get();
      fail("no DictException");
    } catch (DictException expected) {
    }
  }

  @Test
  public void addedItemsKeepTheirOrderAndCanBeSwapped() throws Exception {
    // X and then Y are added to REGION_T after its existing field CODE, so they take positions 1
    // and 2 in the order added.
    for (String n : new String[] {"X", "Y"}) {
      TableFieldItem f = new TableFieldItem();
      f.setGuid("G" + n);
      f.setName(n);
      f.setTitle(n.toLowerCase());
      f.setDataType(5);
      dict.addTableField("REGION_T", f);
    }
    TableFieldItem[] fields = dict.getTableFields("REGION_T");
    assertEquals("CODE", fields[0].getName());
    assertEquals("Y", fields[2].getName());
    // The swap goes by field GUID, and afterwards GY sits at position 1 and GX at position 2.
    dict.exchangeTableFields("GX", "GY");
    fields = dict.getTableFields("REGION_T");
    assertEquals("Y", fields[1].getName());
    assertEquals("X", fields[2].getName());

    // T2 is appended after T1 in G1, and exchangeTables then swaps the two within that group.
    dict.addTableToGroup("T2", "G1");
    assertEquals("REGION_T", dict.getTablesByGroup("G1")[1].getName());
    dict.exchangeTables("G1", "T1", "T2");
    assertEquals("REGION_T", dict.getTablesByGroup("G1")[0].getName());
  }
}
