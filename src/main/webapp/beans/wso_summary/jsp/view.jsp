<%@ page import="com.nortafen.wso.profservices.reports.summary.display.SummaryInfoView" %>
<% SummaryInfoView view = (SummaryInfoView) request.getAttribute("view"); %>
<% if (view.getSpread()) { %>
<table><%= view.getSignInRows() %></table>
<table><%= view.getSessionRows() %></table>
<table><%= view.getUserRoleRows() %></table>
<table><%= view.getModulePerfRows() %></table>
<% } %>
<% if (view.getGraph() && view.getShowDrawing()) {
       String[] graphs = {"signin", "session", "role", "modules"};
       for (int i = 0; i < graphs.length; i++) { %>
<img src="<%= request.getContextPath() %>/binary/module/<%= view.getBean().getUID() %>/MY_PORTAL_VIEW/?graph=<%= graphs[i] %>" alt="<%= graphs[i] %>">
<%     }
   } %>
