<%@ page import="com.ixrotia.portalbeans.PortalBeanView" %>
<% PortalBeanView view = (PortalBeanView) request.getAttribute("view"); %>
<form method="post" action="<%= view.getBean().getFullViewURL("USER_BEAN_EDIT_PROCESS_VIEW") %>">
Days back: <input type="text" name="daysBack"> Graph: <input type="checkbox" name="showgraph" value="TRUE">
Table: <input type="checkbox" name="showspread" value="TRUE"> <input type="submit" value="Save">
</form>
