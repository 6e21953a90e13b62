<%@ page import="com.nortafen.wso.profservices.reports.system.display.SystemInfoView" %>
<% SystemInfoView view = (SystemInfoView) request.getAttribute("view"); %>
<% if (view.getSpread()) { %>
<table><tr><th>Type</th><th>Time</th><th>Usage</th><th>Comment</th></tr>
<%= view.getCPURows() %><%= view.getMemRows() %><%= view.getUserRows() %></table>
<% } %>
<% if (view.getGraph() && view.getShowDrawing()) {
       String[] graphs = {"cpu", "memory", "users"};
       for (int i = 0; i < graphs.length; i++) { %>
<img src="<%= request.getContextPath() %>/binary/module/<%= view.getBean().getUID() %>/MY_PORTAL_VIEW/?graph=<%= graphs[i] %>" alt="<%= graphs[i] %>">
<%     }
   } %>
