<%@ page import="com.nortafen.wso.profservices.reports.system.display.SystemInfoEditView" %>
<% SystemInfoEditView view = (SystemInfoEditView) request.getAttribute("view"); %>
<form method="post" action="<%= view.getBean().getFullViewURL("USER_BEAN_EDIT_PROCESS_VIEW") %>">
Days back: <select name="daysBack"><%= view.getDaysBackOption() %></select>
Graph: <input type="checkbox" name="showgraph" value="TRUE" <%= view.getShowGraph() %>> <select name="graph_type"><%= view.getGraphOption() %></select>
Table: <input type="checkbox" name="showspread" value="TRUE" <%= view.getShowSpread() %>> <input type="submit" value="Save">
</form>
