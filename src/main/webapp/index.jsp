<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" import="java.io.File,java.util.Arrays" %>
<%-- Start page: the reports under WEB-INF/reports and the wizard. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>ezReport</title></head>
<body style="font:13px sans-serif">
<h3>ezReport</h3>
<ul>
<% String dir = application.getRealPath("/WEB-INF/reports");
   String[] names = dir == null ? null : new File(dir).list();
   if (names != null) {
       Arrays.sort(names);
       for (String n : names) {
           if (!n.endsWith(".rpt")) continue;
           String name = n.substring(0, n.length() - 4);
           if (!name.matches("[A-Za-z0-9_-]+")) continue; %>
  <li><%= name %>: <a href="reportmain.jsp?report=<%= name %>">show</a> | <a href="inputmain.jsp?report=<%= name %>">input</a></li>
<%     }
   } %>
  <li><a href="wizard.jsp">Report wizard</a></li>
</ul>
</body>
</html>
