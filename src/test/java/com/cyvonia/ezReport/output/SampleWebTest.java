/*
 * Tests the web layer on the sample reports. A report from sample() is filled by
 * FrameRunner.generate against URL, and HTMLReportGenerator renders it as HTML; ParamWebUI turns
 * form values into report parameters; ReportStartListener starts the application over a
 * ServletContext. sample, row, URL and webapp come from the static import of
 * SampleReportFrameTest. The request and the context are dynamic proxies that answer only a few
 * methods by name and return null for every other one. The start test registers "ezsample" in the
 * global DataSourceManager, so it unregisters it in finally.
 */
package com.cyvonia.ezReport.output;

import static com.cyvonia.ezReport.engine.SampleReportFrameTest.*;
import static org.junit.Assert.*;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.data.DataSourceRegister;
import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.data.impl.URLDBDataSource;
import com.cyvonia.ezReport.engine.FrameRunner;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;
import org.junit.Test;

/** The web side of the samples: HTML of a generated grid, submitted parameters, the application start. */
public class SampleWebTest {
  /** A request carrying only the given form values. */
  private static HttpServletRequest request(final Map<String, String[]> params) {
    // A method with a primitive return type would fail here if called, because the handler's null
    // cannot be unboxed; only the three named methods return real values.
    return (HttpServletRequest) Proxy.newProxyInstance(SampleWebTest.class.getClassLoader(),
        new Class[] {HttpServletRequest.class}, (proxy, m, args) -> {
          switch (m.getName()) {
            case "getParameterMap": return params;
            // args[0] is the parameter name; only the first of several submitted values is
            // returned, as HttpServletRequest.getParameter does.
            case "getParameter": return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
            case "getContextPath": return "";
            default: return null;
          }
        });
  }

  @Test
  public void htmlTableHoldsTheGeneratedValues() throws Exception {
    Report r = sample("salessummary");
    GridData g = FrameRunner.generate(r, URL);
    // An empty form leaves every parameter at its default.
    String html = new HTMLReportGenerator(r, g, request(new HashMap<String, String[]>())).generate();
    // Spaces in cell text come out as &nbsp;, and 149,059.75, the total amount, matches
    // SUM(AMOUNT) queried in the start test.
    assertTrue(html, html.contains(">Sales&nbsp;North</td>"));
    assertTrue(html, html.contains(">17,845.00</td>"));
    assertTrue(html, html.contains(">149,059.75</td>"));
  }

  @Test
  public void submittedParameterSelectsTheListedRows() throws Exception {
    Report r = sample("saleslist");
    Map<String, String[]> form = new HashMap<String, String[]>();
    form.put("MinQty", new String[] {"40"});
    form.put("fromParaInput", new String[] {"1"});
    // The string "40" must arrive in the report as the integer parameter MinQty, as the next
    // assertion checks.
    ParamWebUI.setReportParams(request(form), r);
    assertEquals(40, r.getParameters().find("MinQty").getInt());
    GridData g = FrameRunner.generate(r, URL);
    // Nine rows: row 0 and the heading row, six sales with QTY >= 40, and one total row, which
    // row(g, 8) reads as 278 pieces and 27,329.75.
    assertEquals(2 + 6 + 1, g.getRowCount());
    assertArrayEquals(new String[] {"15", "Sales South", "2026-03", "Cabinet", "47", "2,138.50"}, row(g, 2));
    assertArrayEquals(new String[] {"Total", "", "", "", "278", "27,329.75"}, row(g, 8));
    // Six listed records fit on one page.
    assertEquals(1, g.getPageCount());
    String html = new HTMLReportGenerator(r, g, request(form)).generate();
    assertTrue(html, html.contains(">11,434.75</td>"));
    // The HTML built from the same form shows 11,434.75 and lacks 1,958.00.
    assertFalse(html, html.contains(">1,958.00</td>"));
  }

  @Test
  public void startRegistersTheSampleSourceWhichAnswers() throws Exception {
    final File web = webapp();
    final List<String> log = new ArrayList<String>();
    // The context serves resources and real paths from the webapp folder on disk and records every
    // log call, so the listener's messages can be counted.
    ServletContext ctx = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {ServletContext.class}, (proxy, m, args) -> {
          switch (m.getName()) {
            case "getResourceAsStream": return new FileInputStream(new File(web, (String) args[0]));
            case "getRealPath": return new File(web, (String) args[0]).getPath();
            case "log": log.add(String.valueOf(args[0])); return null;
            default: return null;
          }
        });
    try {
      new ReportStartListener().contextInitialized(new ServletContextEvent(ctx));
      assertTrue(DataSourceManager.findDataSource("ezsample") instanceof URLDBDataSource);
      assertNotNull(CacheManager.getCacheConfig());
      assertEquals(log.toString(), 1, log.size()); // only: no licence file ships
      assertTrue(log.get(0), log.get(0).startsWith("ezReport: licence not loaded"));
      // The engine's own connections need a licence, so the URL of the settings is queried directly.
      Properties p = new Properties();
      // The JDBC settings are read from the same properties file the listener loads.
      try (InputStream in = new FileInputStream(new File(web, "WEB-INF/ezreport.properties"))) {
        p.load(in);
      }
      // The datasource.1.* keys give URL, user and password; the 36 sales sum to 149059.75, the
      // same total the HTML test finds.
      try (Connection c = DriverManager.getConnection(p.getProperty("datasource.1.url"), p.getProperty("datasource.1.user"),
          p.getProperty("datasource.1.password")); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*), SUM(AMOUNT) FROM SALES")) {
        assertTrue(rs.next());
        assertEquals(36, rs.getInt(1));
        assertEquals(149059.75, rs.getDouble(2), 1e-9);
      }
    } finally {
      // Unregistering runs even after a failed assertion, so later tests never see this source.
      DataSourceRegister.unregisterDataSource("ezsample");
    }
  }
}
