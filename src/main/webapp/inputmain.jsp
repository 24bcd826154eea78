<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="java.util.List,com.cyvonia.ezReport.report.Report,com.cyvonia.ezReport.output.*,com.cyvonia.ezReport.engine.ReportGenerator,com.cyvonia.ezReport.input.*" %>
<%!
    /* Data input page (the name ReportWebUI.inputPage uses): inputmain.jsp?report=NAME shows WEB-INF/reports/NAME.rpt
       with input allowed; its Save button posts the changed cells as XML to inputmain.jsp?save=1, which
       InputDataAnalyzer takes into the report's data sets; when the check formulas pass they are saved. */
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
    Report report = (Report) session.getAttribute("ezInputReport");
    if (request.getParameter("save") != null) {   /* the XML posted by input/input.js saveInputData */
        InputDataAnalyzer analyzer = null;
        try {
            if (report == null) throw new Exception("No input report in this session: open inputmain.jsp?report=NAME.");
            analyzer = new InputDataAnalyzer(request, report);
            analyzer.process();
            List errors = analyzer.checkReport();
            if (errors.isEmpty()) {
                analyzer.getDataCenter().applyUpdates();
                out.print("saved");
            } else {
                out.print("<table>" + InputDataAnalyzer.createErrorTRstr(errors, "errHead", "errText") + "</table>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            out.print("<span style=\"color:#b00000\">" + esc(messages(e)) + "</span>");
        } finally {
            if (analyzer != null) analyzer.destroy();
        }
        return;
    }
    String error = null;
    HTMLReportGenerator html = null;
    ReportWebUI ui = new ReportWebUI();
    try {
        String name = request.getParameter("report");
        if (name != null) {
            String file = name.matches("[A-Za-z0-9_-]+") ? application.getRealPath("/WEB-INF/reports/" + name + ".rpt") : null;
            if (file == null || !new java.io.File(file).isFile()) throw new Exception("No such report: " + name);
            report = new Report();
            report.loadFromFile(file);
            session.setAttribute("ezInputReport", report);
        }
        if (report == null) throw new Exception("No report chosen: open inputmain.jsp?report=NAME.");
        if (!report.canInput()) throw new Exception("This report takes no input.");
        ReportInputInfo info = ReportGenerator.generateInputData(report, true);
        html = new HTMLReportGenerator(report, info.getResultGrid().getGridData(), info, null, request);
    } catch (Exception e) {
        e.printStackTrace();
        error = messages(e);
    }
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= esc(report == null || report.getTitle() == null ? "ezReport input" : report.getTitle()) %></title>
<% if (html != null) { ui.generateImport(out, request.getContextPath(), html); ui.generateCellStyles(out, html); } %>
<style>.errHead { font-weight: bold; color: #b00000; } .errText { padding-left: 12px; }</style>
</head>
<body>
<% if (error != null) { %>
<p style="color:#b00000"><%= esc(error) %></p>
<% } else { %>
<div style="margin:4px 0">
  <button type="button" onclick="saveInputData('inputmain.jsp?save=1', function (status, text) { if (status == 200 && text == 'saved') location.href = 'inputmain.jsp?saved=1'; else document.getElementById('inputMessage').innerHTML = status == 200 ? text : 'HTTP ' + status; })">Save</button>
  <button type="button" onclick="insertFloatRecord()">Add row</button>
  <button type="button" onclick="deleteFloatRecord()">Delete row</button>
  <a href="inputmain.jsp">Reload</a>
  <span id="inputMessage"><%= request.getParameter("saved") != null ? "saved" : "" %></span>
</div>
<div style="position:relative;height:640px">
<% ui.generateAll(out, html, 1000, 620); %>
</div>
<script>
function autoCalFunction() {
<%= html.getCalcJavaScript() %>
}
</script>
<% ui.generateCreateWebTableScript(out, html);
   } %>
</body>
</html>
