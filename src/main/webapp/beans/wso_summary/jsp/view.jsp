<%@ page import="com.nortafen.wso.profservices.reports.summary.display.SummaryInfoView" %>
<% SummaryInfoView view = (SummaryInfoView) request.getAttribute("view"); %>
<table><%= view.getSignInRows() %></table>
<table><%= view.getSessionRows() %></table>
<table><%= view.getUserRoleRows() %></table>
<table><%= view.getModulePerfRows() %></table>
