<%@ page import="com.nortafen.wso.profservices.reports.usage.display.UsageInfoEditView" %>
<% UsageInfoEditView view = (UsageInfoEditView) request.getAttribute("view"); %>
<form method="post" action="<%= view.getBean().getFullViewURL("USER_BEAN_EDIT_PROCESS_VIEW") %>">
Days back: <input type="text" name="days_back" value="<%= view.getDaysBack() %>"> <input type="submit" value="Save">
</form>
