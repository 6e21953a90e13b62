<%@ page import="com.nortafen.wso.profservices.reports.system.display.SystemInfoView" %>
<% SystemInfoView view = (SystemInfoView) request.getAttribute("view"); %>
<table><tr><th>Type</th><th>Time</th><th>Usage</th><th>Comment</th></tr>
<%= view.getCPURows() %><%= view.getMemRows() %><%= view.getUserRows() %></table>
