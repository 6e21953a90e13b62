<%-- The billing codes module's purge tab, included by BillingCodeModuleViewController.includeJSP: BillingCodePurgeView deletes the recorded notes of the chosen post date and lists those that remain. --%>
<%@ page import="com.nortafen.hef.portal.billingcode.*" %>
<% BillingCodeModuleViewController view = (BillingCodeModuleViewController) request.getAttribute("view");
   BillingCodePurgeView purge = new BillingCodePurgeView(view);
   purge.initializePurge(); %>
<form method="post" action="<%= view.getProcessViewURL() %>">
<input type="hidden" name="<%= view.DEFAULT_DISPLAY_TAB %>" value="purgeNotes">
<p>Post date <select name="<%= view.SELECT_POST_DATE %>" onchange="this.form.submit()"><%= purge.getPostDateOptions(true) %></select></p>
<%= purge.getHtmlTable() %>
<p><button type="submit" name="<%= view.SAVE_CHANGE %>" value="Yes" onclick="return confirm('Delete the recorded notes of this post date?')">Purge</button></p>
</form>
