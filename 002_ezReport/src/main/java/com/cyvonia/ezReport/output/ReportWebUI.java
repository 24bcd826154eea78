/*
 * Drives a report page rendered by JSP: it keeps the current report, its sort state, a cached
 * engine and the page position between requests, and writes the HTML and JavaScript the page
 * needs. A caller first passes the report to initReport, then calls processRequest, which applies
 * sort, paging and parameter-input request values and says whether the report can be shown.
 * generateHTMLReport then loads the page through the engine and records the page count. The
 * generate methods print stylesheet links, scripts, a scrolling div and the table to a JspWriter,
 * and the client script finds that markup through the shared tableId and divId values.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.ezReport.engine.EngineException;
import com.cyvonia.ezReport.engine.EngineFactory;
import com.cyvonia.ezReport.engine.ReportEngine;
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
     * Compared with equals in initReport to decide whether the cached engine and sort state still
     * apply.
     */
    private Report report;

    private OrderHelper orderHelper;


    /**
     * Zero-based page index passed to engine.loadPage, but only when the report has more than one
     * page.
     */
    private int pageIndex;

    /**
     * Set only by getReportPageData, so it reads 0 until a report page has been loaded.
     */
    private int pageCount;

    private boolean needSetParam = true;

    /**
     * Cached between requests; cleared when initReport gets a different report and when
     * processRequest receives new parameters, so the next load builds a new engine.
     */
    private ReportEngine engine;

    /**
     * Directory prefix joined after the context path, e.g. context "/app" with JS_UTIL gives
     * "/app/grid/util.js"; CSS_WEBTABLE and JS_INPUT below are joined without it.
     */
    public static String JS_PATH = "grid";
    private static final String JS_UTIL = "/util.js";
    private static final String JS_WEBTABLEHEADERLOCKER = "/tableHeadLocker.js";
    private static final String JS_WIDGET = "/widget.js";
    private static final String JS_WEBTABLE = "/webTable.js";
    private static final String JS_WEBTABLEINPUT = "/webTableInput.js";
    private static final String JS_DATEPICKER = "/datePicker/WdatePicker.js";
    private static final String CSS_DATEPICKER = "/css/widget.css";
    private static final String CSS_WEBTABLE = "css/webTable.css";
    private static final String JS_INPUT = "input/input.js";

    /**
     * Target of the generated doChangePage, e.g. page index 2 navigates to
     * "reportmain.jsp?changepage=1&pageindex=2", which processRequest then reads.
     */
    public String mainPage = "reportmain.jsp";

    public String inputPage = "inputmain.jsp";
    
    public String tableDivId = "tableDiv"; 
    
    public String tableId = "jqTable";
    
    public String divId = "jqDiv";

    /**
     * All four navigation functions lead to doChangePage, and the first page is always index 0.
     */
    public void generatePageControlScript(JspWriter out) throws IOException {
        out.println("<script>");
        out.println("function callFirstPage() {");
        out.println("   doChangePage(0);");
        out.println("}");
        out.println("function callPrevPage(pageIndex) {");
        out.println("	doChangePage(pageIndex);");
        out.println("}");
        out.println("function callNextPage(pageIndex) {");
        out.println("	doChangePage(pageIndex);");
        out.println("}");
        out.println("function callLastPage(pageIndex) {");
        out.println("	doChangePage(pageIndex);");
        out.println("}");
        out.println("function doChangePage(pageIndex) {");
        // The emitted JavaScript concatenates at run time, so the index argument is appended after
        // "pageindex=".
        out.println("    window.location = \"" + mainPage
                + "?changepage=1&pageindex=\"" + " + pageIndex;");
        out.println("}");
        out.println("</script>");
    }

    /**
     * Prints no script tags, so the caller must wrap the output; overTable and tableDivId are
     * inserted unquoted and are evaluated as JavaScript expressions.
     */
    public void generateCreateWebTableScript(JspWriter out, String overTable)
            throws IOException {
        out.println("function onwinload() {");
        out.println("   if(typeof(" + tableDivId + ")==\"undefined\") return;");
        out.println("   window.cobj=new CyvoNiaWebTableView(" + tableDivId + ");");
        out.println("   cobj.lockColHead=1");
        out.println("   cobj.lockRowHead=1");
        out.println("   cobj.attachOverTable(" + overTable + ");");
        out.println("	cobj.mainTableHome.isReadOnly=true;");
        out.println("   cobj.mainTableHome.createLockTableHead();");
        out.println("   cobj.setDesignMode(false);");
        out.println("}");
        out.println("if(navigator.userAgent.indexOf(\"IE\") != -1)");
        out.println("		window.attachEvent (\"onload\",onwinload);");
        out.println("  else");
        out.println("	window.addEventListener(\"load\",onwinload,false);");
    }

    /**
     * Sizes the div with IE-only CSS expression() values that track the body size minus its
     * margins.
     */
    public void generateTableDiv(JspWriter out) throws IOException {
        out.println("<div align='center' id= " + tableDivId);
        out.println("style='width:expression(document.body.offsetWidth-document.body.leftMargin-document.body.rightMargin-10);height:expression(parseInt(document.body.offsetHeight)-parseInt(document.body.topMargin)-parseInt(document.body.bottomMargin)-50)'></div>");
    }

    public String callFirstPage() {
        return "javascript:callFirstPage();";
    }

    /**
     * The link targets the page before the given one, e.g. pageIndex 3 yields callPrevPage(2).
     */
    public String callPrevPage(int pageIndex) {
        return "javascript:callPrevPage(" + (pageIndex - 1) + ")";
    }

    public String callNextPage(int pageIndex) {
        return "javascript:callNextPage(" + (pageIndex + 1) + ")";
    }

    /**
     * Expects a page count rather than an index, e.g. 5 pages yields index 4.
     */
    public String callLastPage(int pageIndex) {
        return "javascript:callLastPage(" + (pageIndex - 1) + ")";
    }

    /**
     * Turns a one-based page number into the zero-based index, e.g. page 3 yields doChangePage(2).
     */
    public String callChangePage(int pageIndex) {
        return "javascript:doChangePage(" + (pageIndex - 1) + ")";
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isNeedSetParam() {
        return needSetParam;
    }

    public void setNeedSetParam(boolean setParam) {
        this.needSetParam = setParam;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getTitle() {
        return report == null ? null : report.getTitle();
    }

    /**
     * Requires initReport to have been called, since report is used without a null check.
     */
    public PrintTemplets getPrintTemplets() {
        return report.getPrintTemplets();
    }

    /**
     * Drops the sort state and page position but keeps the report and the cached engine.
     */
    public void reset() {
        orderHelper = new OrderHelper();
        pageIndex = 0;
        pageCount = 0;
    }

    /**
     * The argument must not be null, because equals is called on it; passing the same report keeps
     * the engine, sort state and page index.
     */
    public void initReport(Report report) throws Exception {
        if (!report.equals(this.report)) {
            engine = null;
            orderHelper = null;
        }
        this.report = report;
        if (orderHelper == null) {
            orderHelper = new OrderHelper();
        }
    }

    /**
     * Builds a fresh engine on each call instead of using the cached one; on an EngineException it
     * prints the stack trace and returns null.
     */
    public GridData getGridData() {
        try {
            return EngineFactory.createEngine(report).loadPage(-1);
        } catch (EngineException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns false when the report has parameters and none were submitted in this request.
     */
    public boolean processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{
        if (report == null) {
            throw new Exception("没有初始化报表对象！");
        }
        String strOrderCellName = request.getParameter("orderCell");
        String strExpType = request.getParameter("orderExp");
        String strOther = request.getParameter("excludeOther");
        // Only the text "true", in any case, excludes other sort columns; a missing value means
        // false.
        boolean excludeOther = "true".equalsIgnoreCase(strOther);
        // Sorting needs both orderCell and orderExp, and the new order is applied to the report
        // immediately.
        if (strOrderCellName != null && strExpType != null) {
            orderHelper.resetOrderType(strOrderCellName, excludeOther,
                    strExpType);
            orderHelper.initReport(report);
        }
        String strPageIndex = request.getParameter("pageindex");
        // A page change returns at once and skips the parameter check; a non-numeric value throws
        // NumberFormatException to the caller.
        if (!StringUtils.isEmpty(strPageIndex)) {
            pageIndex = Integer.parseInt(strPageIndex);
            return true;
        }
        
        boolean fromInput = request.getParameter("fromParaInput") != null;
        // The presence of the flag is enough, whatever its value; the engine is dropped so the new
        // parameters take effect on the next load.
        if (fromInput) {
            ParamWebUI.setReportParams(request, report);
            engine = null;
        }
        return report.getParameters().size() == 0 || fromInput;
    }

    /**
     * As a side effect it updates pageCount, which the paging links depend on.
     */
    public HTMLReportGenerator generateHTMLReport(HttpServletRequest request,HttpServletResponse response) throws Exception {
        GridData grid = getReportPageData();
        return new HTMLReportGenerator(report, grid, request);
    }

    private GridData getReportPageData() throws Exception {
        GridData grid = null;
        if (engine == null) {
            engine = EngineFactory.createEngine(report);
        }
        pageCount = engine.getPageCount();
        // With one page or none the index is ignored, e.g. a count of 1 loads with -1.
        if (pageCount > 1) {
            grid = engine.loadPage(pageIndex);
        } else {
            grid = engine.loadPage(-1);
        }
        return grid;
    }
    
    /**
     * Input assets are added only when the generator allows input and the report itself can take
     * input, the same test the table script uses.
     */
    public void generateImport(JspWriter out, String strContextPath, HTMLReportGenerator html) throws IOException {
        out.println("<link rel='stylesheet' type='text/css' href='"
                + strContextPath + "/" + CSS_WEBTABLE + "'>");
        out.println("<script language='javascript' src='"
                + strContextPath + "/" + JS_PATH + JS_UTIL + "'></script>");
        out.println("<script language='javascript' src='"
                + strContextPath + "/" + JS_PATH + JS_WEBTABLEHEADERLOCKER + "'></script>");
        out.println("<script language='javascript' src='"
                + strContextPath + "/" + JS_PATH + JS_WEBTABLE + "'></script>");
        if (html.getAllowInput() && html.getReport().canInput()) {
            out.println("<link rel='stylesheet' type='text/css' href='"
                    + strContextPath + "/" + JS_PATH + CSS_DATEPICKER + "'>");
            out.println("<script language='javascript' src='"
                    + strContextPath + "/" + JS_PATH + JS_WIDGET + "'></script>");
            out.println("<script language='javascript' src='"
                    + strContextPath + "/" + JS_PATH + JS_DATEPICKER + "'></script>");
            out.println("<script language='javascript' src='"
                    + strContextPath + "/" + JS_PATH + JS_WEBTABLEINPUT + "'></script>");
            out.println("<script language='javascript' src='"
                    + strContextPath + "/" + JS_INPUT + "'></script>");
        }
    }
    
    public void generateCellStyles(JspWriter out, HTMLTableGenerator html) throws IOException {
        out.println("<style>");
        out.println(html.getCellStyles());
        out.println("</style>");
    }
    
    public String getCellStyles(HTMLTableGenerator html) {
        return html.getCellStyles();
    }
    
    /**
     * Opens the div, writes the table inside it, then closes the div, so the script can attach to
     * both ids.
     */
    public void generateAll(JspWriter out, HTMLTableGenerator html, int w, int h) throws IOException {
        generateDiv(out, w, h);
        generateTable(out, html);
        out.println("</div>");
    }
    
    public void generateDiv(JspWriter out, int w, int h) throws IOException {
        // An absolutely positioned, scrolling box, e.g. w=800 and h=600 gives an 800px by 600px
        // div.
        out.println("<div id='" + divId + "' style='width:" + w + "px;height:" + h + "px;z-index:0;position:absolute;overflow:auto;'>");
    }
    
    public void generateTable(JspWriter out, HTMLTableGenerator html) throws IOException {
        // Falls back to the "web_table" CSS class when the grid data gives no class.
        String dataClass = StringUtils.isEmpty(html.getGridData().getDataClass()) ? "web_table" : html.getGridData().getDataClass();
        out.println("<table id='" + tableId + "' class='" + dataClass + "' style='width:0px;height:0px;border:none' cellspacing=0 cellpadding=1>");
        generateTrs(out, html);
        out.println("</table>");        
    }
    
    public void generateTrs(JspWriter out, HTMLTableGenerator html) throws IOException {
        out.println(html.generate());
    }
    
    public void generateCreateWebTableScript(JspWriter out, HTMLReportGenerator html) throws IOException {
        // This flag picks between WebTableInput and WebTable and decides whether input handlers
        // are attached.
        boolean canInput = html.getAllowInput() && html.getReport().canInput();
        out.println("<script>");
        out.println("	var webTable;	//全局变量,表格控件");
        out.println("	window.onload = function () {");
        if (canInput) {
            out.println("		webTable = new WebTableInput('" + tableId + "', '" + divId + "');");
        } else {
            out.println("		webTable = new WebTable('" + tableId + "', '" + divId + "');");
        }
        // The grid's scroll top row and column become the counts of locked header rows and
        // columns.
        out.println("		var lockRow = " + html.getGridData().getScrollTopRow() + ";");
        out.println("		var lockCol = " + html.getGridData().getScrollTopCol() + ";");
        out.println("		webTable.setTableHeadLocker(lockRow,lockCol, false);");
        out.println("		//webTable.getTableHeadLocker().setOpacity(1, 100);");
        // Walks every cell and auto-fits the font only in cells whose fft attribute is 1.
        out.println("		webTable.forEach(0,0,webTable.getRowCount()-1,webTable.getColCount()-1,function(td){	if(td.getAttribute('fft') == 1) webTable.fontFitAuto(td);});");        
        if (canInput) {
            // The handlers named below and autoCalFunction must already exist on the page by the
            // time onload runs.
            out.println("		webTable.setAutoEditMode(true);");      // 输入控件与定位控件的集成
            out.println("		webTable.attachEvent(\"onMouseDown\",onFloatClick);");
            out.println("		webTable.attachEvent(\"AfterSettingCellValue\",afterSettingCellValue);");
            out.println("		webTable.attachEvent(\"onInputDblClick\",onInputDblClick);");
            out.println("		webTable.dataChanged = false;");
            out.println("		autoCalFunction();	//自动运算");
        }
        out.println("	}");
        // Resizes the locked header to the visible area on each window resize; the guard skips it
        // until onload has created webTable.
        out.println("	function rebuildTableHeader() {" );
        out.println("		if(webTable && webTable.getTableHeadLocker())");
        out.println("			webTable.getTableHeadLocker().resizeVisibleBound();");
        out.println("	}");
        out.println("	if(navigator.userAgent.indexOf(\"IE\") != -1)");
        out.println("		window.attachEvent(\"onresize\",rebuildTableHeader);");
        out.println("	else");
        out.println("		window.addEventListener(\"resize\",rebuildTableHeader,false);");
        out.println("</script>");   
    }        

}
