<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="java.util.*,com.cyvonia.ezReport.model.*,com.cyvonia.ezReport.model.wizard.*,com.cyvonia.ezReport.data.DataSourceRegister,com.cyvonia.ezReport.data.dict.CaliberEntryItem,com.cyvonia.webtree.*" %>
<%!
    /* Report wizard: choose a data source, a model and an analysis theme; pick fields, filters, parameters
       and calibers from the dictionary trees (each change is posted as XML to SynServlet and the page is
       shown again); Generate opens the report in reportmain.jsp. */
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    static String js(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c").replace("\n", "\\n").replace("\r", "");
    }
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
    static String option(String value, String title, String current) {
        return "<option value=\"" + esc(value) + "\"" + (value.equals(current) ? " selected" : "") + ">" + esc(title) + "</option>";
    }
    /* Writes the tree of provider intf into the div named name; clicks go to the page function onClick. */
    static void tree(javax.servlet.jsp.JspWriter out, HttpServletRequest request, HttpServletResponse response,
            String name, WebTreeImp intf, String onClick) throws java.io.IOException {
        out.println("<div id=\"" + name + "\" class=\"webTree\"></div>");
        WebTree tree = new WebTree(name, request.getContextPath() + "/resource/treeimgs/", WebTreeIntfInstMgr.registerWebTreeIntf(intf, request));
        tree.attachEvent("onClick", onClick);
        new WebTreeClient(out, request, response).createTree(tree);
    }
%>
<%
    request.setCharacterEncoding("UTF-8");
    ReportWizard wizard = (ReportWizard) session.getAttribute("wizard");
    if (wizard == null || request.getParameter("new") != null) {
        wizard = new ReportWizard();
        session.setAttribute("wizard", wizard);
    }
    String error = null;
    try {
        String action = request.getParameter("action");
        if ("setup".equals(action)) {
            String ds = request.getParameter("dataSource"), model = request.getParameter("model"), theme = request.getParameter("theme");
            if (ds != null && ds.length() > 0 && !ds.equals(wizard.getDataSourceName())) {
                wizard.clear();
                wizard.setDataSourceName(ds);
            }
            if (model != null && model.length() > 0 && wizard.getDataSourceName() != null) wizard.setModelName(model);
            if (theme != null && theme.length() > 0 && wizard.getBusinessModel() != null) wizard.setThemeName(theme);
        } else if ("generate".equals(action)) {
            wizard.generateReport();
            response.sendRedirect("reportmain.jsp?wizard=1");
            return;
        }
    } catch (Exception e) {
        e.printStackTrace();
        error = messages(e);
    }
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Report wizard</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/resource/webTree.css">
<style>
  body { font: 13px sans-serif; } td, th { font: 12px sans-serif; padding: 2px 6px; border: 1px solid #ddd; }
  table.rows { border-collapse: collapse; margin: 4px 0 10px; } .box { display: inline-block; vertical-align: top; margin-right: 16px; }
  .webTree { border: 1px solid #ccc; width: 260px; height: 320px; overflow: auto; }
</style>
<script>
var selectedRow = null;
function xmlAttr(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;'); }
function textOf(el) { return el.textContent !== undefined ? el.textContent : el.innerText; }
function send(method, url, body, reload, done) {
    var x = new XMLHttpRequest();
    x.open(method, url, true);
    if (body != null) x.setRequestHeader('Content-Type', 'text/xml; charset=UTF-8');
    x.onreadystatechange = function () {
        if (x.readyState != 4) return;
        if (x.status != 200) { alert('The server answered ' + x.status + '.'); return; }
        if (done) done(x.responseText);
        if (reload) location.href = 'wizard.jsp';
    };
    x.send(body);
}
function rows(id) { var t = document.getElementById(id); return t ? t.getElementsByTagName('tr') : []; }
/* Handler the generated rows name (ReportWizard.ROW_CLICK_HANDLER). */
function rowClick(tr) {
    if (selectedRow) selectedRow.style.backgroundColor = '';
    selectedRow = tr;
    tr.style.backgroundColor = '#c8e0f8';
}
/* Handlers of the field rows' selects (SELECT_CHANGE_HANDLER, EVALUE_SELECT_CHANGE_HANDLER). */
function selectChange(sel) { postFields(null, null, false); }
function evalueSelectChange(sel) { postFields(null, null, false); }
function postFields(add, skip, reload) {
    var xml = '<FieldList>', r = rows('fieldRows'), i;
    for (i = 0; i < r.length; i++) {
        if (r[i] == skip) continue;
        var s = r[i].getElementsByTagName('select');
        xml += '<Field name="' + xmlAttr(r[i].getAttribute('fieldName')) + '" tableName="' + xmlAttr(r[i].getAttribute('tableName'))
            + '" title="' + xmlAttr(textOf(r[i].cells[0])) + '" isCalcField="' + (s[0].disabled ? 'true' : 'false')
            + '" evalueType="' + s[0].value + '" statType="' + s[1].value + '" orderType="' + s[2].value + '"/>';
    }
    if (add) xml += '<Field name="' + xmlAttr(add.getNodeId()) + '" tableName="' + xmlAttr(add.getAttribute('tableName'))
        + '" title="' + xmlAttr(add.getNodeName()) + '" isCalcField="' + (add.getAttribute('isCalcField') == 'true') + '"/>';
    send('POST', 'SynServlet', xml + '</FieldList>', reload);
}
function postFilters(title, formulation, skip) {
    var xml = '<FilterList>', r = rows('filterRows');
    for (var i = 0; i < r.length; i++)
        if (r[i] != skip) xml += '<Filter title="' + xmlAttr(textOf(r[i].cells[0])) + '" formulation="' + xmlAttr(textOf(r[i].cells[1])) + '"/>';
    if (title != null) xml += '<Filter title="' + xmlAttr(title) + '" formulation="' + xmlAttr(formulation) + '"/>';
    send('POST', 'SynServlet', xml + '</FilterList>', true);
}
function postParams(node, skip) {
    var xml = '<ParamList>', r = rows('paramRows');
    for (var i = 0; i < r.length; i++)
        if (r[i] != skip) xml += '<Param tableName="' + xmlAttr(r[i].getAttribute('tableName')) + '" fieldName="' + xmlAttr(r[i].getAttribute('fieldName'))
            + '" title="' + xmlAttr(textOf(r[i].cells[0])) + '" type="' + xmlAttr(textOf(r[i].cells[1])) + '"/>';
    if (node) xml += '<Param tableName="' + xmlAttr(node.getAttribute('tableName')) + '" fieldName="' + xmlAttr(node.getNodeId())
        + '" title="' + xmlAttr(node.getNodeName()) + '" type="' + xmlAttr(document.getElementById('paramType').value) + '"/>';
    send('POST', 'SynServlet', xml + '</ParamList>', true);
}
/* Field tree: a field node joins the report's fields. */
function onFieldNode(node) {
    if (node.getAttribute('nodeType') == 'field') postFields(node, null, true);
}
/* Parameter/filter tree: a field node becomes a parameter, a filter node a filter (formula from FormulationSendServlet). */
function onPFNode(node) {
    var type = node.getAttribute('nodeType');
    if (type == 'field') postParams(node, null);
    else if (type == 'filter')
        send('GET', 'FormulationSendServlet?tableName=' + encodeURIComponent(node.getAttribute('tableName')) + '&guid='
            + encodeURIComponent(node.getNodeId()), null, false, function (formula) { postFilters(node.getNodeName(), formula, null); });
}
function setPFTable(sel) {
    if (sel.value) send('GET', 'PFTreeSetter?tableName=' + encodeURIComponent(sel.value), null, true);
}
function removeSelected(tableId) {
    if (!selectedRow || selectedRow.parentNode.parentNode.id != tableId && selectedRow.parentNode.id != tableId) { alert('Click a row of that list first.'); return; }
    if (tableId == 'fieldRows') postFields(null, selectedRow, true);
    else if (tableId == 'filterRows') postFilters(null, null, selectedRow);
    else postParams(null, selectedRow);
}
function caliberIndex() {
    var r = rows('caliberRows');
    for (var i = 0; i < r.length; i++) if (r[i] == selectedRow) return i;
    alert('Click a caliber row first.');
    return -1;
}
function caliberCommand(root) {
    var i = caliberIndex();
    if (i >= 0) send('POST', 'SynServlet', '<' + root + ' index="' + i + '"/>', true);
}
function addCaliber() {
    var v = document.getElementById('caliberField').value.split('|');
    if (v.length == 2) send('POST', 'SynServlet', '<AddCaliber tableName="' + xmlAttr(v[0]) + '" fieldName="' + xmlAttr(v[1]) + '"/>', true);
}
var caliberEntries = {};
/* Handler the caliber rows name: keeps all entries of the caliber and asks for a total column. */
function setCaliberEntry(tableName, fieldName) {
    var guids = caliberEntries[tableName + '.' + fieldName] || [], xml = '<Caliber tableName="' + xmlAttr(tableName)
        + '" fieldName="' + xmlAttr(fieldName) + '" sum="' + confirm('Add a total column to this caliber?') + '">';
    for (var i = 0; i < guids.length; i++) xml += '<entry guid="' + xmlAttr(guids[i]) + '"/>';
    send('POST', 'SynServlet', xml + '</Caliber>', true);
}
</script>
</head>
<body>
<h3>Report wizard</h3>
<% if (error != null) { %><p style="color:#b00000"><%= esc(error) %></p><% } %>
<form action="wizard.jsp" method="post">
  <input type="hidden" name="action" value="setup">
  Data source <select name="dataSource"><option value=""></option>
  <% String[] dsNames = DataSourceRegister.getAllDataSourceNames();
     for (int i = 0; dsNames != null && i < dsNames.length; i++) out.print(option(dsNames[i], dsNames[i], wizard.getDataSourceName())); %>
  </select>
  Model <select name="model"><option value=""></option>
  <% String[] models = ReportWizard.getModelNameList(), modelTitles = ReportWizard.getModelTitleList();
     for (int i = 0; i < models.length; i++) out.print(option(models[i], modelTitles[i], wizard.getModelName())); %>
  </select>
  Theme <select name="theme"><option value=""></option>
  <% String themeError = null;
     try {
         String[] themes = wizard.getThemeList();
         for (int i = 0; i < themes.length; i++) {
             int p = themes[i].indexOf(':');
             out.print(option(themes[i].substring(0, p), themes[i].substring(p + 1), wizard.getThemeName()));
         }
     } catch (Exception e) {
         themeError = messages(e);
     } %>
  </select>
  <% if (themeError != null && error == null) { %><span style="color:#b00000"><%= esc(themeError) %></span><% } %>
  <input type="submit" value="Apply"> <a href="wizard.jsp?new=1">Start again</a>
</form>
<% if (wizard.getBusinessModel() != null && wizard.getThemeName() != null) {
     try { %>
<div class="box">
  <b>Fields</b> (click a field to add it)
  <% tree(out, request, response, "fieldsTree", wizard.getFieldsTree(), "onFieldNode"); %>
</div>
<div class="box">
  <b>Parameters and filters</b> of table
  <select onchange="setPFTable(this)"><option value=""></option>
  <% for (Object t : wizard.getFieldsRelativeTableNames()) { String s = (String) t; int p = s.indexOf(':');
         out.print(option(s.substring(0, p), s.substring(p + 1), "")); } %>
  </select><br>
  New parameter: <select id="paramType">
  <% for (int i = 0; i < ReportWizard.PARAM_TYPE.length; i++) out.print(option(ReportWizard.PARAM_TYPE[i], ReportWizard.PARAM_TYPE[i], ReportWizard.PARAM_TYPE[3])); %>
  </select>
  <% tree(out, request, response, "pfTree", wizard.getPFTree(), "onPFNode"); %>
</div>
<div class="box">
  <b>Report fields</b> <button type="button" onclick="removeSelected('fieldRows')">Remove</button>
  <table class="rows" id="fieldRows"><%= wizard.generateFieldTRs() %></table>
  <b>Filters</b> <button type="button" onclick="removeSelected('filterRows')">Remove</button>
  <table class="rows" id="filterRows"><%= wizard.generateFilterTRs() %></table>
  <b>Parameters</b> <button type="button" onclick="removeSelected('paramRows')">Remove</button>
  <table class="rows" id="paramRows"><%= wizard.generateParamTRs() %></table>
  <% if (wizard.getBusinessModel() instanceof SimpleCaliberModel) {
         SimpleCaliberModel cm = (SimpleCaliberModel) wizard.getBusinessModel(); %>
  <b>Calibers</b>
  <select id="caliberField">
  <% HashMap tables = wizard.getCalibersRelativeTableNames();
     for (Object t : tables.keySet()) {
         HashMap fields = wizard.getCaliberRelativeTableFields((String) t);
         for (Object f : fields.keySet()) out.print(option(t + "|" + f, tables.get(t) + " / " + fields.get(f), ""));
     } %>
  </select>
  <button type="button" onclick="addCaliber()">Add</button>
  <button type="button" onclick="caliberCommand('MoveUpCaliber')">Up</button>
  <button type="button" onclick="caliberCommand('MoveDownCaliber')">Down</button>
  <button type="button" onclick="caliberCommand('DelCaliber')">Delete</button>
  <label><input type="checkbox" <%= wizard.isNestedCaliber() ? "checked" : "" %>
    onclick="send('POST', 'SynServlet', '<NestedCaliber nested=&quot;' + this.checked + '&quot;/>', true)"> nested</label>
  <table class="rows" id="caliberRows"><%= wizard.generateCaliberTRs() %></table>
  <script>
  <% for (int i = 0; i < cm.getCaliberList().size(); i++) {
         CaliberConfig cc = cm.getCaliberList().get(i);
         StringBuilder g = new StringBuilder();
         CaliberEntryItem[] entries = wizard.getRelativeCaliberEntry(cc.getCaliberName());
         for (int j = 0; entries != null && j < entries.length; j++) g.append(j > 0 ? "," : "").append('\'').append(js(entries[j].getGuid())).append('\'');
         out.println("caliberEntries['" + js(cc.getTableName() + "." + cc.getZBItem().getFieldName()) + "'] = [" + g + "];");
     } %>
  </script>
  <% } %>
  <form action="wizard.jsp" method="post"><input type="hidden" name="action" value="generate"><input type="submit" value="Generate report"></form>
</div>
<%   } catch (Exception e) {
         e.printStackTrace(); %>
<p style="color:#b00000"><%= esc(messages(e)) %></p>
<%   }
   } %>
</body>
</html>
