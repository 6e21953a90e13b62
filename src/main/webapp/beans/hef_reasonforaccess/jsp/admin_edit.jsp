<%@ page import="com.nortafen.hef.portal.preferences.PreferenceI, com.nortafen.hef.portal.reasonforaccess.ReasonForAccessModule" %>
<% ReasonForAccessModule view = (ReasonForAccessModule) request.getAttribute("view");
   PreferenceI show = view.getShowReasonForAccess(); %>
<form method="post" action="<%= view.getAdminURL() %>">
<input type="checkbox" name="<%= show.getName() %>" value="true" <%= "true".equals(show.getValue()) ? "checked" : "" %>> Ask for a reason for record access
<input type="submit" name="<%= ReasonForAccessModule.UPDATE_ELEMENT_NAME %>" value="Update">
<input type="submit" name="<%= ReasonForAccessModule.RESET_ELEMENT_NAME %>" value="Reset">
<input type="submit" name="<%= ReasonForAccessModule.CANCEL_ELEMENT_NAME %>" value="Cancel">
</form>
