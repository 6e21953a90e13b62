<%@ page import="com.ixrotia.portalbeans.PortalBeanView" %>
<% PortalBeanView view = (PortalBeanView) request.getAttribute("view"); %>
<form method="post" action="<%= view.getBean().getFullViewURL("USER_BEAN_EDIT_PROCESS_VIEW") %>">
Modules: <input type="text" name="modules"> Graph: <input type="checkbox" name="showgraph" value="TRUE">
Table: <input type="checkbox" name="showspread" value="TRUE">
Summarize the usage records now: <input type="checkbox" name="run_report" value="YES"> <input type="submit" value="Save">
</form>
