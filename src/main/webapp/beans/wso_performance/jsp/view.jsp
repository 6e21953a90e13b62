<%@ page import="com.nortafen.wso.profservices.reports.performance.display.PerformanceInfoView" %>
<% PerformanceInfoView view = (PerformanceInfoView) request.getAttribute("view"); %>
<p>Module loads of the last <%= view.getDaysBack() %> days</p>
<table><tr><th>Module</th><th>Hits</th><th>Average load time</th></tr><%= view.getPerformanceRows() %></table>
