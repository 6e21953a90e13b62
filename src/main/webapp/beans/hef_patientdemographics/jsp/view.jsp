<%-- The Patient Demographics module's view: the chosen patient's encounter in the table that the module builds, with the
     patient's encounters when expanded. The table's expansion indicator calls <namespace>expand with its state, which is
     posted (Expanded) to the view; a click on an encounter calls <namespace>handleTableCell with its row and column,
     which are posted (rowIndex, colIndex) to the process view, which chooses the encounter. --%>
<%@ page import="com.nortafen.hef.portal.patientdemographics.PatientDemographicsModule" %>
<% PatientDemographicsModule view = (PatientDemographicsModule) request.getAttribute("view");
   String ns = view.getNamespace(); %>
<form name="<%= ns %>form" method="post" action="<%= view.getProcessViewURL() %>"><input type="hidden" name="rowIndex"><input type="hidden" name="colIndex"></form>
<form name="<%= ns %>expandForm" method="post" action="<%= view.getViewURL() %>"><input type="hidden" name="Expanded"></form>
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
<% if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else if (view.htmlTable == null) { %><p>No patient is selected.</p><% }
   else { %><%= view.htmlTable.toString() %><% } %>
