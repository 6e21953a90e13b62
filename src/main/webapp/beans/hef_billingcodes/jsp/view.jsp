<%@ page import="com.nortafen.hef.portal.billingcode.BillingCodeModuleViewController" %>
<% BillingCodeModuleViewController view = (BillingCodeModuleViewController) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } %>
<form name="<%= view.getNameSpace() %>_tabForm" method="post" action="<%= view.getViewURL() %>">
<input type="hidden" name="<%= view.DEFAULT_DISPLAY_TAB %>">
</form>
<script type="text/javascript">
function <%= view.getNameSpace() %>_changeTab(n) {
  var form = document.forms["<%= view.getNameSpace() %>_tabForm"];
  form.elements["<%= view.DEFAULT_DISPLAY_TAB %>"].value = ["<%= BillingCodeModuleViewController.CREATE_NOTES_TAB %>",
      "<%= BillingCodeModuleViewController.REVIEW_NOTES_TAB %>", "<%= BillingCodeModuleViewController.PURGE_NOTES_TAB %>"][n];
  form.submit();
}
</script>
<table><tr><%= view.getBillingNotesTabHtmlString() %></tr></table>
<% view.includeJSP(); %>
