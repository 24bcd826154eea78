<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="com.cyvonia.ezReport.report.Report,com.cyvonia.ezReport.output.*,com.cyvonia.ezReport.model.wizard.ReportWizard,com.cyvonia.grid.GridData" %>
<%!
    /* Report page (the name ReportWebUI.mainPage uses): reportmain.jsp?report=NAME shows WEB-INF/reports/NAME.rpt,
       reportmain.jsp?wizard=1 the report the wizard of this session made. Later requests (pages, sorting,
       parameters, excel=1) go to the report kept in the session. */
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    /* The messages of e and its causes, outermost first, leaving out those that only repeat a cause. */
    static String messages(Throwable e) {
        java.util.List<Throwable> chain = new java.util.ArrayList<Throwable>();
        for (Throwable t = e; t != null && chain.size() < 10; t = t.getCause()) chain.add(t);
        java.util.LinkedList<String> kept = new java.util.LinkedList<String>();
        for (int i = chain.size() - 1; i >= 0; i--) {
            String m = chain.get(i).getMessage() != null ? chain.get(i).getMessage() : chain.get(i).getClass().getName();
            boolean repeats = false;
            for (String k : kept) repeats |= m.contains(k);
            if (!repeats) kept.addFirst(m);
        }
        StringBuilder sb = new StringBuilder();
        for (String k : kept) sb.append(sb.length() > 0 ? " / " : "").append(k);
        return sb.toString();
    }
%>
<%
    request.setCharacterEncoding("UTF-8");
    ReportWebUI ui = (ReportWebUI) session.getAttribute("ezReportUI");
    Report report = (Report) session.getAttribute("ezReport");
    String error = null;
    boolean showParams = false;
    HTMLReportGenerator html = null;
    try {
        String name = request.getParameter("report");
        boolean fromWizard = request.getParameter("wizard") != null;
        if (name != null) {
            String file = name.matches("[A-Za-z0-9_-]+") ? application.getRealPath("/WEB-INF/reports/" + name + ".rpt") : null;
            if (file == null || !new java.io.File(file).isFile()) throw new Exception("No such report: " + name);
            report = new Report();
            report.loadFromFile(file);
            com.cyvonia.ezReport.engine.ReportGenerator.resetParamValues(report);
        } else if (fromWizard) {
            ReportWizard wizard = (ReportWizard) session.getAttribute("wizard");
            report = wizard == null ? null : wizard.getReport();
        }
        if (report == null) throw new Exception("No report chosen: open reportmain.jsp?report=NAME.");
        if (name != null || fromWizard || ui == null) {
            ui = new ReportWebUI();
            session.setAttribute("ezReportUI", ui);
            session.setAttribute("ezReport", report);
        }
        ui.initReport(report);
        if (request.getParameter("params") != null) ui.setNeedSetParam(true);
        boolean ready = ui.processRequest(request, response);
        if (request.getParameter("fromParaInput") != null) ui.setNeedSetParam(false);
        showParams = !ready && ui.isNeedSetParam();
        if (!showParams && request.getParameter("excel") != null) {
            GridData grid = ui.getGridData();
            Out2Excel excel = new Out2Excel();
            if (grid == null || !excel.exportSingleTable(report.getTitle() == null || report.getTitle().length() == 0 ? "report" : report.getTitle(), grid))
                throw new Exception("Excel export failed" + (excel.errorMsg == null ? "" : ": " + excel.errorMsg));
            out.clear();
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment; filename=\"report.xls\"");
            response.getOutputStream().write(excel.getOutStream().toByteArray());
            return;
        }
        if (!showParams) html = ui.generateHTMLReport(request, response);
    } catch (Exception e) {
        e.printStackTrace();
        error = messages(e);
    }
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= esc(report == null || report.getTitle() == null ? "ezReport" : report.getTitle()) %></title>
<% if (html != null) { ui.generateImport(out, request.getContextPath(), html); ui.generateCellStyles(out, html); } %>
</head>
<body>
<% if (error != null) { %>
<p style="color:#b00000"><%= esc(error) %></p>
<% } else if (showParams) {
    ParamWebUI paramUI = new ParamWebUI(report);
    paramUI.setActionURL("reportmain.jsp");
    paramUI.generate(out, request, response); %>
<button type="button" onclick="submitParamSet()">Show report</button>
<% } else {
    ui.generatePageControlScript(out); %>
<form action="reportmain.jsp" method="get" style="margin:4px 0">
  <% if (ui.getPageCount() > 1) { %>
  <a href="<%= ui.callFirstPage() %>">First</a>
  <% if (ui.getPageIndex() > 0) { %><a href="<%= ui.callPrevPage(ui.getPageIndex()) %>">Previous</a><% } %>
  Page <%= ui.getPageIndex() + 1 %> of <%= ui.getPageCount() %>
  <% if (ui.getPageIndex() < ui.getPageCount() - 1) { %><a href="<%= ui.callNextPage(ui.getPageIndex()) %>">Next</a><% } %>
  <a href="<%= ui.callLastPage(ui.getPageCount()) %>">Last</a> |
  <% } %>
  Sort cell <input name="orderCell" size="4" title="cell such as B3"> by <input name="orderExp" size="14" title="expression of that cell">
  <input type="submit" value="Sort"> |
  <a href="reportmain.jsp?excel=1">Excel</a>
  <% if (report.getParameters().size() > 0) { %>| <a href="reportmain.jsp?params=1">Parameters</a><% } %>
</form>
<div style="position:relative;height:640px">
<% ui.generateAll(out, html, 1000, 620); %>
</div>
<% ui.generateCreateWebTableScript(out, html);
   } %>
</body>
</html>
