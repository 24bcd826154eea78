/*
 * Drives one report's web view across requests. initReport binds a report, processRequest reads
 * sort, paging and parameter fields from each request, and generateHTMLReport builds an
 * HTMLReportGenerator over the current page. The generated grid is cached in reportData and
 * rebuilt only after a sort change, a parameter submission or reset clears it. The emitted script
 * reloads mainPage with a pageindex parameter, which processRequest turns into the page shown.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.ezReport.engine.ReportGenerator;
import com.cyvonia.ezReport.report.PrintTemplets;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.ezReport.util.OrderHelper;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class ReportWebUI {
  /**
   * Every paging function funnels into doChangePage, which reloads mainPage with changepage=1 and
   * the target index; processRequest reads only pageindex.
   */
  public void generatePageControlScript(JspWriter out) throws IOException {
    out.println("function callFirstPage() {");
    out.println("   doChangePage(0);");

    out.println("}");
    out.println("function callPrevPage(pageIndex) {");
    out.println("\tdoChangePage(pageIndex);");

    out.println("}");
    out.println("function callNextPage(pageIndex) {");
    out.println("\tdoChangePage(pageIndex);");

    out.println("}");
    out.println("function callLastPage(pageIndex) {");
    out.println("\tdoChangePage(pageIndex);");

    out.println("}");
    out.println("function doChangePage(pageIndex) {");
    out.println("    window.location = \"" + mainPage + "?changepage=1&pageindex=\" + pageIndex;");
    out.println("}");
  }

  /**
   * Reads lock row and column counts from reportData, so the data must be built first by
   * generateHTMLReport. overTable is written into the script as raw code, not as a quoted string.
   */
  public void generateCreateWebTableScript(JspWriter out, String overTable) throws IOException {
    out.println("function onwinload() {");
    out.println("   if(typeof(" + tableDivId + ")==\"undefined\") return;");
    out.println("   window.cobj=new CyvoNiaWebTableView(" + tableDivId + ");");
    out.println("   cobj.lockColHead=" + reportData.getScrollTopCol());
    out.println("   cobj.lockRowHead=" + reportData.getScrollTopRow());
    out.println("   cobj.attachOverTable(" + overTable + ");");
    out.println("\tcobj.mainTableHome.isReadOnly=true;");
    out.println("   cobj.mainTableHome.createLockTableHead();");
    out.println("   cobj.setDesignMode(false);");
    out.println("}");
    // Uses attachEvent when the user agent contains IE, otherwise addEventListener.
    out.println("if(navigator.userAgent.indexOf(\"IE\") != -1)");
    out.println("\t\twindow.attachEvent (\"onload\",onwinload);");
    out.println("  else");
    out.println("\twindow.addEventListener(\"load\",onwinload,false);");
  }

  /**
   * The id must equal the element name used by generateCreateWebTableScript; the size comes from
   * IE CSS expressions over the body size minus margins.
   */
  public void generateTableDiv(JspWriter out) throws IOException {
    out.println("<div align='center' id= " + tableDivId);
    out.println("style='width:expression(document.body.offsetWidth-document.body.leftMargin-document.body.rightMargin-10);" + "height:expression(parseInt(document.body.offsetHeight)-parseInt(document.body.topMargin)-parseInt(document.body.bottomMargin)-50)'></div>");
  }

  public String callFirstPage() {
    return "javascript:callFirstPage();";
  }

  /**
   * Takes the current zero-based index: callPrevPage(2) links to index 1 and callNextPage(2) to
   * index 3.
   */
  public String callPrevPage(int pageid) {
    return "javascript:callPrevPage(" + (pageid - 1) + ")";
  }

  public String callNextPage(int pageid) {
    return "javascript:callNextPage(" + (pageid + 1) + ")";
  }

  /**
   * callLastPage and callChangePage take a one-based page number: callLastPage(5) links to index
   * 4, callChangePage(1) to index 0.
   */
  public String callLastPage(int pageid) {
    return "javascript:callLastPage(" + (pageid - 1) + ")";
  }

  public String callChangePage(int pageid) {
    return "javascript:doChangePage(" + (pageid - 1) + ")";
  }

  private boolean needSetParam = true;

  public int getPageIndex() {
    return pageIndex;
  }

  public boolean isNeedSetParam() {
    return needSetParam;
  }

  public void setNeedSetParam(boolean needSetParam) {
    this.needSetParam = needSetParam;
  }

  public int getPageCount() {
    return reportData == null ? 0 : reportData.getPageCount();
  }

  private Report report;
  private OrderHelper orderHelper;
  public String mainPage = "reportmain.jsp";

  public String getTitle() {
    return report == null ? null : report.getTitle();
  }

  public PrintTemplets getPrintTemplets() {
    return report.getPrintTemplets();
  }

  public String tableDivId = "tableDiv";
  private GridData reportData;
  private int pageIndex;

  /**
   * Drops cached data and sort state and returns to the first page; the bound report is kept.
   */
  public void reset() {
    reportData = null;
    orderHelper = new OrderHelper();
    pageIndex = 0;
  }

  /**
   * An existing OrderHelper is kept, so sort settings survive binding a report again; only reset
   * clears them.
   */
  public void initReport(Report rep) throws Exception {
    if (rep.canInput())
      throw new Exception("尚未支持录入表的输出！");
    this.report = rep;
    if (orderHelper == null) {
      orderHelper = new OrderHelper();
    }

  }

  public GridData getGridData() {
    return reportData;
  }

  /**
   * True means the report can be shown now: on a page change, when it has no parameters, or when
   * parameters were just submitted; false means parameters are still needed.
   */
  public boolean processRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    if (report == null) {
      throw new Exception("没有初始化报表对象！");
    }

    String ordCell = req.getParameter("orderCell");
    String ordExp = req.getParameter("orderExp");
    boolean excludeOther = "true".equalsIgnoreCase(req.getParameter("excludeOther"));
    // A new sort is applied to the report and the cached data is discarded, so the next render
    // regenerates it.
    if (ordCell != null && ordExp != null) {// 切换排序
      orderHelper.resetOrderType(ordCell, excludeOther, ordExp);
      orderHelper.initReport(report);
      reportData = null;
    }

    String fromChangePage = req.getParameter("pageindex");
    // Returns before parameter handling, so a request carrying both pageindex and fromParaInput
    // does not apply parameters; a non-numeric value throws NumberFormatException.
    if (!StringUtils.isEmpty(fromChangePage)) {// 翻页
      pageIndex = Integer.parseInt(fromChangePage);
      return true;
    }

    boolean fromParaInput = req.getParameter("fromParaInput") != null;
    if (fromParaInput) {// 参数录入
      ParamWebUI.setReportParams(req, report);
      reportData = null;
    }

    return report.getParameters().size() == 0 || fromParaInput;
  }

  public HTMLReportGenerator generateHTMLReport(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    GridData data = getReportPageData();
    return new HTMLReportGenerator(report, data, req);
  }

  /**
   * Generates the full grid once and caches it; an index outside 0..pageCount-1 yields the whole
   * grid, e.g. with 3 pages, index 3 or -1 shows everything.
   */
  private GridData getReportPageData() throws Exception {
    if (reportData == null) {
      reportData = ReportGenerator.generateData(report);
    }
    GridData repPageData = null;
    if (pageIndex < 0 || pageIndex >= reportData.getPageCount()) {
      repPageData = reportData;
    } else {
      repPageData = reportData.getPagedGridData(pageIndex);
    }
    return repPageData;
  }
}
