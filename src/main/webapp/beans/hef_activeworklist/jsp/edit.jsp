<%@ page import="com.nortafen.hef.portal.HPPTableModule" %>
<% HPPTableModule view = (HPPTableModule) request.getAttribute("view"); %>
<form method="post" action="<%= view.getProcessEditURL() %>">
Page that a patient's name links to <input type="text" name="<%= HPPTableModule.TARGET_PAGE_PROPERTY_NAME %>" value="<%= view.getTargetPage() %>">
<input type="submit" value="Save">
</form>
