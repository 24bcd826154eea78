/*
 * Drives ReportWizard end to end against an H2 database in Oracle mode, loaded from the classpath
 * script ezsample.sql. A proxy DataSource is put into DataSourceManager under the name WIZARD.
 * Most tests build a wizard for one model, keep it in a map-backed session and post XML to
 * SynServlet through proxied request and response objects. generateReport then gives a Report
 * whose SQL text and FrameRunner output are checked against the sample data. Other tests send the
 * report through ReportSendServlet and back through ReportReceiveServlet, or reload a saved model.
 */
package com.cyvonia.ezReport.model.wizard;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.data.impl.PagedDataEnv;
import com.cyvonia.ezReport.data.impl.PoolConnection;
import com.cyvonia.ezReport.engine.EnumDictDataItem;
import com.cyvonia.ezReport.engine.FrameRunner;
import com.cyvonia.ezReport.engine.ReportEnumDictData;
import com.cyvonia.ezReport.data.dict.CaliberEntryItem;
import com.cyvonia.ezReport.model.BusinessModel;
import com.cyvonia.ezReport.model.CaliberList;
import com.cyvonia.ezReport.model.SimpleCaliberModel;
import com.cyvonia.ezReport.model.ZBItem;
import com.cyvonia.ezReport.model.ZBList;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.MemStream;
import com.cyvonia.webtree.TreeNodeList;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The wizard over the sample dictionary: XML posted to SynServlet shapes the model, generateReport builds a report that runs. */
public class ReportWizardTest {
  /**
   * H2 runs the INIT script on each connection it opens; DB_CLOSE_DELAY=-1 keeps the in-memory
   * database between connections, and MODE=Oracle admits Oracle-style SQL.
   */
  private static final String URL = "jdbc:h2:mem:wizard;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:ezsample.sql'";
  private static final String DS = "WIZARD";
  /**
   * DEPT_NAME and PRODUCT, plus AMOUNT with evalueType sum, which the generated SQL turns into
   * SUM(SALES.AMOUNT) AMOUNT; most tests post this list first to give the model its items.
   */
  private static final String FIELDS = "<FieldList><Field name=\"DEPT_NAME\" tableName=\"DEPT\"/>"
      + "<Field name=\"PRODUCT\" tableName=\"SALES\"/><Field name=\"AMOUNT\" tableName=\"SALES\" evalueType=\"sum\"/></FieldList>";
  /**
   * Backs the proxied HttpSession, whose getAttribute reads from this map, so the servlets find
   * the wizard stored under "wizard"; JUnit makes a new test instance, and so a new empty map, for
   * each test.
   */
  private final Map<String, Object> session = new HashMap<String, Object>();
  private ReportWizard wizard;

  /** The dictionary and the data sets read through this data source; its connections are made here, as allocConnection makes them. */
  @SuppressWarnings("unchecked")
  @BeforeClass
  public static void register() throws Exception {
    // Each getConnection call returns a PoolConnection over a new H2 connection; every other
    // DataSource method returns null.
    DataSource ds = (DataSource) Proxy.newProxyInstance(ReportWizardTest.class.getClassLoader(), new Class[] {DataSource.class},
        (p, m, a) -> m.getName().equals("getConnection") ? new PoolConnection(DriverManager.getConnection(URL)) : null);
    // The data source is put straight into the static dataSourceFinder map by reflection;
    // unregister removes it by name after all tests.
    Field f = DataSourceManager.class.getDeclaredField("dataSourceFinder");
    f.setAccessible(true);
    ((Map<String, Object>) f.get(null)).put(DS, ds);
  }

  @AfterClass
  public static void unregister() {
    DataSourceManager.removeDataSource(DS);
  }

  /**
   * Creates a wizard on the test data source with the SALES_ANALYSIS theme and stores it in the
   * session, replacing any earlier one.
   */
  private ReportWizard wizard(String model) throws Exception {
    wizard = new ReportWizard();
    wizard.setDataSourceName(DS);
    wizard.setModelName(model);
    wizard.setThemeName("SALES_ANALYSIS");
    session.put("wizard", wizard);
    return wizard;
  }

  /** Calls the servlet (ReportSendServlet by GET, the others by POST) with body as request text and params (name, value, ...); returns the response text. */
  private String call(Object servlet, String body, String... params) throws Exception {
    final HttpSession s = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
        (p, m, a) -> m.getName().equals("getAttribute") ? session.get(a[0]) : null);
    // Only getSession, getReader and getParameter are answered; params are read as name/value
    // pairs, so ("adjust", "1") makes getParameter("adjust") return "1".
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
        (p, m, a) -> {
          switch (m.getName()) {
            case "getSession": return s;
            case "getReader": return new BufferedReader(new StringReader(body));
            case "getParameter":
              for (int i = 0; i < params.length; i += 2) if (params[i].equals(a[0])) return params[i + 1];
              return null;
            default: return null;
          }
        });
    final StringWriter out = new StringWriter();
    // Each getWriter call wraps the same StringWriter with autoflush, so everything a servlet
    // prints collects in out.
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
        (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(out, true) : null);
    if (servlet instanceof SynServlet) ((SynServlet) servlet).doPost(req, res);
    else if (servlet instanceof ReportSendServlet) ((ReportSendServlet) servlet).doGet(req, res);
    else ((ReportReceiveServlet) servlet).doPost(req, res);
    return out.toString();
  }

  private String post(String xml) throws Exception {
    return call(new SynServlet(), xml);
  }

  private static String sql(Report r) {
    return r.getDataSetDefs().get(0).getDefineText();
  }

  /**
   * Returns the texts of grid row y from column 1 onward, leaving out header column 0.
   */
  private static String[] row(GridData g, int y) {
    String[] r = new String[g.getColCount() - 1];
    for (int x = 1; x < g.getColCount(); x++) r[x - 1] = g.getCellData(x, y);
    return r;
  }

  @Test
  public void fieldListGivesAReportSelectingThoseFields() throws Exception {
    wizard("SimpleFloat");
    post(FIELDS);
    Report r = wizard.generateReport();
    assertSame(r, wizard.getReport());
    assertTrue(sql(r), sql(r).startsWith("SELECT DEPT.DEPT_NAME, SALES.PRODUCT, SUM(SALES.AMOUNT) AMOUNT\r\nFROM DEPT, SALES\r\n"
        + "WHERE (1=1) AND SALES.DEPT_CODE=DEPT.DEPT_CODE"));
    // 2 + 6: two rows come before the six data rows, so row 2 is the first data row.
    GridData g = FrameRunner.generate(r, URL);
    assertArrayEquals(new String[] {"Online Shop", "Chair", "26,664.75"}, row(g, 2));
    assertEquals(2 + 6, g.getRowCount());
    assertEquals("DS1", r.getDataSetDefs().getMasterDataSet()); // the report page runs it paged by its data set
    // The paged environment has one page; after resetMasterDataSet(0) selects it, its last row (7)
    // must match the plain run.
    PagedDataEnv env = new PagedDataEnv();
    env.initialize(r);
    assertEquals(1, env.getPageCount());
    env.resetMasterDataSet(0);
    assertArrayEquals(row(g, 7), row(FrameRunner.generate(r, env), 7));
  }

  @Test
  public void filterAndParamJoinTheSql() throws Exception {
    wizard("SimpleFloat");
    post(FIELDS);
    post("<FilterList><Filter title=\"Big\" formulation=\"SALES[AMOUNT] &gt; 1000\"/></FilterList>");
    // The type attributes choose each condition; here QTY gets one parameter compared with >=, and
    // SALE_MONTH gets two, SALES_SALE_MONTH0 and SALES_SALE_MONTH1, the second bounding with <=.
    post("<ParamList><Param tableName=\"SALES\" fieldName=\"QTY\" title=\"Qty\" type=\"\u5927\u4e8e\u7b49\u4e8e\u67d0\u4e2a\u503c\"/>"
        + "<Param tableName=\"SALES\" fieldName=\"SALE_MONTH\" title=\"Month\" type=\"\u5728\u4e24\u4e2a\u503c\u4e4b\u95f4\"/></ParamList>");
    Report r = wizard.generateReport();
    // The filter's SALES[AMOUNT] becomes SALES.AMOUNT in the WHERE text, while the parameter
    // conditions sit in the define text as quoted string pieces.
    assertTrue(sql(r), sql(r).contains("\r\n AND (SALES.AMOUNT>1000)\r\n"));
    assertTrue(sql(r), sql(r).contains("\" AND SALES.QTY>=?SALES_QTY0\""));
    assertTrue(sql(r), sql(r).contains("\" AND SALES.SALE_MONTH<=?SALES_SALE_MONTH1\""));
    assertEquals(5, r.getParameters().find("SALES_QTY0").getDataType());
    r.getParameters().find("SALES_QTY0").setInt(40);
    r.getParameters().find("SALES_SALE_MONTH0").setDate(java.sql.Date.valueOf("2026-03-01"));
    r.getParameters().find("SALES_SALE_MONTH1").setDate(java.sql.Date.valueOf("2026-05-01"));
    GridData g = FrameRunner.generate(r, URL); // 40 and more pieces, March to May: four departments
    // Two rows above the data, then one row per matching department.
    assertEquals(2 + 4, g.getRowCount());
    assertArrayEquals(new String[] {"Sales East", "Lamp", "6,240.00"}, row(g, 2));
    assertEquals("15,083.75", row(g, 5)[2]);
  }

  @Test
  public void regionParamGetsTheSampleRegionTree() throws Exception {
    wizard("SimpleFloat");
    post(FIELDS);
    post("<ParamList><Param tableName=\"DEPT\" fieldName=\"REGION\" title=\"Region\" type=\"\u7b49\u4e8e\u67d0\u4e2a\u503c\"/></ParamList>");
    Report r = wizard.generateReport();
    // The REGION parameter carries an enum dictionary; loaded over the sample data it gives two
    // root codes with two child codes each, joined here as "code:children".
    ReportEnumDictData data = new ReportEnumDictData(r.getParameters().find("DEPT_REGION0").getEnumDictDef(), FrameRunner.dataEnv(r, URL));
    data.load();
    StringBuilder tree = new StringBuilder();
    for (Object o : data.getRootDataItems()) {
      tree.append(((EnumDictDataItem) o).getCode()).append(':');
      for (Object c : ((EnumDictDataItem) o).getChilds()) tree.append(((EnumDictDataItem) c).getCode()).append(' ');
    }
    assertEquals("10:1001 1002 20:2001 2002 ", tree.toString());
  }

  @Test
  public void calibersMadeByXmlGiveTheirRowsAndARunningReport() throws Exception {
    // Both caliber models go through the same steps; only the column of the checked entry title
    // differs, 3 or 4.
    for (String model : new String[] {"SimpleCaliber", "FloatCaliber"}) {
      wizard(model);
      post(FIELDS);
      // The AMOUNT caliber carries its own entries Low and High, the QTY one none; two calibers
      // give two rows from generateCaliberTRs.
      post("<CaliberList><Caliber fieldName=\"AMOUNT\"><e title=\"Low\" formula=\"[VALUE] &lt; 3000\"/>"
          + "<e title=\"High\" formula=\"[VALUE] &gt;= 3000\"/></Caliber><Caliber fieldName=\"QTY\"/></CaliberList>");
      CaliberList cl = ((SimpleCaliberModel) wizard.getBusinessModel()).getCaliberList();
      assertEquals(2, cl.size());
      assertEquals("High", cl.get(0).getCaliberEntryItem(1).getTitle());
      assertEquals(2, wizard.generateCaliberTRs().split("<tr ").length - 1);
      // Index 0 is deleted twice, the list shifting up each time, so both earlier calibers go;
      // AddCaliber then brings AMOUNT's three dictionary entries.
      post("<DelCaliber index=\"0\"/>");
      post("<DelCaliber index=\"0\"/>");
      post("<AddCaliber tableName=\"SALES\" fieldName=\"AMOUNT\"/>");
      assertEquals(3, cl.get(0).getCount());
      // The update keeps only the entries whose guids are listed, two of the three, and turns on
      // the sum.
      post("<Caliber tableName=\"SALES\" fieldName=\"AMOUNT\" sum=\"true\"><entry guid=\"CE000000000000000000000000000001\"/>"
          + "<entry guid=\"CE000000000000000000000000000003\"/></Caliber>");
      assertEquals(2, cl.get(0).getCount());
      assertTrue(cl.get(0).hasSum());
      GridData g = FrameRunner.generate(wizard.generateReport(), URL);
      // The caliber title sits at column 2 of row 1 and a kept entry's title in row 2, at column 3
      // for SimpleCaliber and 4 for FloatCaliber.
      assertEquals(model, "Sale size", g.getCellData(2, 1));
      assertEquals(model, "Large (5000 and more)", g.getCellData("SimpleCaliber".equals(model) ? 3 : 4, 2));
    }
  }

  @Test
  public void everyOfferedModelBuildsAReportThatRuns() throws Exception {
    // Every name from getModelNameList is tried; models whose name contains "Caliber" first get
    // AMOUNT's caliber, and each report must yield rows beyond the two above the data.
    for (String model : ReportWizard.getModelNameList()) {
      wizard(model);
      post(FIELDS);
      if (model.contains("Caliber")) post("<AddCaliber tableName=\"SALES\" fieldName=\"AMOUNT\"/>");
      Report r = wizard.generateReport();
      assertTrue(model, sql(r).startsWith("SELECT DEPT.DEPT_NAME, SALES.PRODUCT, "));
      assertTrue(model, FrameRunner.generate(r, URL).getRowCount() > 2);
    }
  }

  @Test
  public void unknownRootLeavesTheModelUnchanged() throws Exception {
    wizard("SimpleFloat");
    post(FIELDS);
    // A root other than FieldList, here Fields with a changed field, and a lowercase fieldlist
    // root are both ignored, so the three fields from FIELDS remain.
    post(FIELDS.replace("FieldList", "Fields").replace("DEPT_NAME", "STAFF"));
    post("<fieldlist/>");
    ZBList zbs = wizard.getBusinessModel().getZbList();
    assertEquals(3, zbs.getCount());
    assertEquals("DEPT_NAME", zbs.getZb(0).getFieldName());
  }

  @Test
  public void themeChosenBeforeOrAcrossAModelChangeReachesTheModel() throws Exception {
    ReportWizard w = new ReportWizard();
    w.setDataSourceName(DS);
    w.setThemeName("SALES_ANALYSIS"); // no model yet
    w.setModelName("SimpleFloat");
    assertNotNull(w.getBusinessModel().saveModel()); // saveModel writes the model's theme name
    // The switch to Complex must also carry the theme into the new model, which saveModel confirms
    // by returning non-null.
    w.setModelName("Complex");
    w.setThemeName("SALES_ANALYSIS"); // same theme again, as wizard.jsp's setup does
    assertNotNull(w.getBusinessModel().saveModel());
  }

  @Test
  public void pfTreeListsTheFieldsTheDictionaryKnows() throws Exception {
    wizard("SimpleFloat");
    post(FIELDS);
    ZBItem lost = new ZBItem(); // e.g. a table's calc field, which has no dictionary entry
    lost.setTableName("SALES");
    lost.setFieldName("NO_SUCH_FIELD");
    wizard.getBusinessModel().getZbList().add(lost);
    // Only items with a dictionary entry become nodes: the three posted fields, not NO_SUCH_FIELD,
    // in list order.
    TreeNodeList nodes = wizard.getPFTree().getNodes(ParamsAndFiltersTree.fieldsRootId, 100, null);
    assertEquals(3, nodes.size());
    assertEquals("DEPT_NAME", nodes.get(0).getId());
  }

  @Test
  public void filterFormulasKeepTheirMeaningInSql() throws Exception {
    wizard("SimpleFloat");
    post(FIELDS);
    post("<FilterList><Filter title=\"Big\" formulation=\"(SALES[QTY] + 10) * 2 &gt; 100\"/></FilterList>");
    Report r = wizard.generateReport();
    // Each operation of the formula is wrapped in its own parentheses, so the grouping (QTY + 10)
    // * 2 survives into the SQL.
    assertTrue(sql(r), sql(r).contains("(((SALES.QTY+10)*2)>100)"));
    assertEquals(2 + 4, FrameRunner.generate(r, URL).getRowCount()); // more than 40 pieces: four departments
    // The string + of the formula becomes || in the SQL; every resulting row must then have the
    // product Sofa.
    post("<FilterList><Filter title=\"Sofa\" formulation=\"'x' + L$(SALES[PRODUCT], 2) = 'xSo'\"/></FilterList>");
    r = wizard.generateReport();
    assertTrue(sql(r), sql(r).contains("'x'||"));
    GridData g = FrameRunner.generate(r, URL);
    assertTrue(g.getRowCount() > 2);
    for (int y = 2; y < g.getRowCount(); y++) assertEquals("Sofa", row(g, y)[1]);
  }

  @Test
  public void caliberWithoutDictionaryEntryGetsNoTitleOfTheOneBefore() throws Exception {
    wizard("SimpleCaliber");
    post(FIELDS);
    post("<AddCaliber tableName=\"SALES\" fieldName=\"AMOUNT\"/>");
    post("<AddCaliber tableName=\"SALES\" fieldName=\"QTY\"/>"); // QTY has no caliber in the dictionary
    CaliberEntryItem e = new CaliberEntryItem();
    e.setTitle("Many");
    e.setFormula("[VALUE] >= 30");
    ((SimpleCaliberModel) wizard.getBusinessModel()).getCaliberList().get(1).addCaliberEntryItem(e);
    // The title of the first caliber must appear once; the QTY caliber, with no dictionary entry,
    // may not reuse it.
    GridData g = FrameRunner.generate(wizard.generateReport(), URL);
    int titles = 0;
    for (int y = 1; y < g.getRowCount(); y++)
      for (int x = 1; x < g.getColCount(); x++) if ("Sale size".equals(g.getCellData(x, y))) titles++;
    assertEquals(1, titles);
  }

  @Test
  public void removedStatisticItemsLeaveNoBlankRow() throws Exception {
    wizard("SimpleCaliber");
    post("<FieldList><Field name=\"DEPT_NAME\" tableName=\"DEPT\"/>"
        + "<Field name=\"AMOUNT\" tableName=\"SALES\" evalueType=\"sum\" statType=\"addup\"/></FieldList>");
    post("<AddCaliber tableName=\"SALES\" fieldName=\"AMOUNT\"/>");
    post("<Caliber tableName=\"SALES\" fieldName=\"AMOUNT\" sum=\"true\"><entry guid=\"CE000000000000000000000000000001\"/>"
        + "<entry guid=\"CE000000000000000000000000000002\"/><entry guid=\"CE000000000000000000000000000003\"/></Caliber>");
    Report r = wizard.generateReport();
    // three header rows, then DEPT_NAME and AMOUNT; the row made for the addup item is dropped with it
    assertEquals(5, r.getGrid().getRowCount());
    GridData g = FrameRunner.generate(r, URL);
    assertEquals(5, g.getRowCount());
    // The summed AMOUNT total lands at column 5 of row 4 in the generated grid.
    assertEquals("149,059.75", g.getCellData(5, 4));
  }

  @Test
  public void reloadingASavedModelKeepsItsParametersOnce() throws Exception {
    wizard("SimpleFloat");
    post(FIELDS);
    post("<ParamList><Param tableName=\"SALES\" fieldName=\"QTY\" title=\"Qty\" type=\"\u5927\u4e8e\u7b49\u4e8e\u67d0\u4e2a\u503c\"/></ParamList>");
    BusinessModel model = wizard.getBusinessModel();
    // Saving and reloading into the same model must not add anything twice: still three fields and
    // one parameter.
    model.loadModel(new MemStream(model.saveModel().getBytes()));
    assertEquals(3, model.getZbList().getCount());
    assertEquals(1, model.getParamList().size());
  }

  @Test
  public void caliberUpdateAfterACaliberListFindsItsConfig() throws Exception {
    wizard("SimpleCaliber");
    post(FIELDS);
    // The first caliber in the list names no table; the later update for SALES/AMOUNT must reach
    // the second one, index 1.
    post("<CaliberList><Caliber fieldName=\"QTY\"/><Caliber tableName=\"SALES\" fieldName=\"AMOUNT\"/></CaliberList>");
    post("<Caliber tableName=\"SALES\" fieldName=\"AMOUNT\" sum=\"true\"><entry guid=\"CE000000000000000000000000000001\"/></Caliber>");
    CaliberList cl = ((SimpleCaliberModel) wizard.getBusinessModel()).getCaliberList();
    assertEquals(2, cl.size());
    assertEquals(1, cl.get(1).getCount());
    assertTrue(cl.get(1).hasSum());
  }

  @Test(expected = IllegalStateException.class)
  public void noWizardInTheSessionIsAnError() throws Exception {
    // The session map is empty here, so SynServlet finds no wizard and throws
    // IllegalStateException.
    post(FIELDS);
  }

  @Test
  public void sentReportComesBackEqual() throws Exception {
    wizard("Complex");
    post(FIELDS);
    // After the send, the wizard holds a report; posting the sent text back replaces it with a
    // newly read copy.
    String sent = call(new ReportSendServlet(), "");
    Report generated = wizard.getReport();
    assertNotNull(generated);
    call(new ReportReceiveServlet(), sent);
    Report back = wizard.getReport();
    try {
      // A body that does not decode as a report throws ServletException and leaves the received
      // report in place.
      call(new ReportReceiveServlet(), "AAAA");
      fail("a body that is no report is an error");
    } catch (ServletException expected) {
      assertSame(back, wizard.getReport());
    }
    // The received report is a new object equal to the sent one with the same SQL; the adjust=1
    // send gives text that loadFromBase64Str reads into an equal report.
    assertNotSame(generated, back);
    assertEquals(generated, back);
    assertEquals(sql(generated), sql(back));
    Report again = new Report();
    again.loadFromBase64Str(call(new ReportSendServlet(), "", "adjust", "1"));
    assertEquals(back, again);
  }

  @Test
  public void nestedEntriesUnderAnOuterSumAddUpTheirOwnCells() throws Exception {
    wizard("SimpleCaliber");
    post("<FieldList><Field name=\"AMOUNT\" tableName=\"SALES\" evalueType=\"sum\"/></FieldList>");
    // Three calibers: AMOUNT with its dictionary entries, then QTY and SALE_ID, which get entries
    // added below.
    for (String field : new String[] {"AMOUNT", "QTY", "SALE_ID"}) post("<AddCaliber tableName=\"SALES\" fieldName=\"" + field + "\"/>");
    post("<Caliber tableName=\"SALES\" fieldName=\"AMOUNT\" sum=\"true\"><entry guid=\"CE000000000000000000000000000001\"/>"
        + "<entry guid=\"CE000000000000000000000000000003\"/></Caliber>");
    post("<NestedCaliber nested=\"true\"/>");
    CaliberList cl = ((SimpleCaliberModel) wizard.getBusinessModel()).getCaliberList();
    // Calibers 1 and 2 each get two entries, below and at or above a threshold: 20 for QTY, 30 for
    // SALE_ID.
    for (int c = 1; c < 3; c++)
      for (String op : new String[] {" < ", " >= "}) {
        CaliberEntryItem e = new CaliberEntryItem();
        e.setTitle(op);
        e.setFormula("[VALUE]" + op + (c == 1 ? 20 : 30)); // QTY, then SALE_ID
        cl.get(c).addCaliberEntryItem(e);
      }
    GridData g = FrameRunner.generate(wizard.generateReport(), URL);
    // Small, Large, then their sum, each split by QTY and then by SALE_ID
    assertArrayEquals(new String[] {"1,711.00", "920.25", null, null, null, null, "85,084.25", "8,379.00", "1,711", "920.25", "85,084.25", "8,379"},
        Arrays.copyOfRange(row(g, 4), 1, 13));
  }
}
