<%-- The demographics portlet's view page: the selected patient's encounter in the table that the helper builds, with
     its encounters when expanded; a click on an encounter posts its row and column to the portlet's action, which selects it; the
     expansion posts to its render. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.demographics.DemographicsHelper" %>
<% DemographicsHelper view = (DemographicsHelper) request.getAttribute("view");
   javax.portlet.RenderResponse portletResponse = (javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response");
   String ns = view.getNamespace(); %>
<div class="portlet-section-header"><%= view.getTitle() %></div>
<form name="<%= ns %>form" method="post" action="<%= portletResponse.createActionURL() %>"><input type="hidden" name="rowIndex"><input type="hidden" name="colIndex"></form>
<form name="<%= ns %>expandForm" method="post" action="<%= portletResponse.createRenderURL() %>"><input type="hidden" name="Expanded"></form>
<script type="text/javascript">
function <%= ns %>handleTableCell(row, column) {
  var form = document.forms["<%= ns %>form"];
  form.rowIndex.value = row; form.colIndex.value = column; form.submit();
}
function <%= ns %>expand(state) {
  var form = document.forms["<%= ns %>expandForm"];
  form.Expanded.value = state; form.submit();
}
</script>
<%= view.htmlTable == null ? "<p>No patient is selected.</p>" : view.htmlTable.toString() %>
