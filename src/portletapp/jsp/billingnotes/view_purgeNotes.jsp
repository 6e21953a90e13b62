<%-- The purge tab: BillingNotesPurgeView deletes the recorded charges of the chosen post date and lists those that remain. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.billingnotes.*" %>
<% BillingNotesViewHelper view = (BillingNotesViewHelper) request.getAttribute("view");
   BillingNotesPurgeView purge = new BillingNotesPurgeView(view);
   purge.initializePurge(); %>
<%@ include file="tabs.jspf" %>
<p>Post date <select name="<%= view.SELECT_POST_DATE %>" onchange="this.form.submit()"><%= purge.getPostDateOptions(true) %></select></p>
<%= purge.getHtmlTable(1) %>
<p><input type="button" value="Purge" onclick="if (confirm('Delete the recorded charges of this post date?')) <%= ns %>_save()"></p>
</form>
