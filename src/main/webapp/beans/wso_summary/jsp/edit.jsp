<%@ page import="com.nortafen.wso.profservices.reports.summary.display.SummaryInfoEditView" %>
<% SummaryInfoEditView view = (SummaryInfoEditView) request.getAttribute("view"); %>
<form method="post" action="<%= view.getBean().getFullViewURL("USER_BEAN_EDIT_PROCESS_VIEW") %>">
Modules (separated by commas): <input type="text" name="modules"> of <select name="available"><%= view.getAvailOptions() %></select>
Graph: <input type="checkbox" name="showgraph" value="TRUE" <%= view.getShowGraph() %>> <select name="graph_type"><%= view.getGraphOption() %></select>
Table: <input type="checkbox" name="showspread" value="TRUE" <%= view.getShowSpread() %>>
Summarize the usage records now: <input type="checkbox" name="run_report" value="YES"> <input type="submit" value="Save">
</form>
