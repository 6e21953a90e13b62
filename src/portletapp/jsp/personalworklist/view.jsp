<%-- The personal worklist portlet's view page: the owner's worklist (groups from the edit page) and its patients, in the
     table that the helper builds. The form posts to the portlet's action: add the current patient, change the owner or the
     worklist, select a patient; a patient's notes open in the note page, through the portlet's render. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.personalworklist.PersonalWorklistViewHelper" %>
<% PersonalWorklistViewHelper view = (PersonalWorklistViewHelper) request.getAttribute("view");
   javax.portlet.RenderResponse portletResponse = (javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response");
   String ns = view.getNamespace(); %>
<div class="portlet-section-header"><%= view.getTitle() %></div>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= portletResponse.createActionURL() %>">
Owner <%= view.ownerSelect %> Worklist <%= view.groupSelect %>
<% if (view.display_add_patient_buttons) { %><input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.ADD_CURRENT_ACTION %>"><% } %>
<input type="hidden" id="<%= ns %>action" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.CHANGE_WORKLIST_ACTION %>">
<input type="hidden" name="<%= view.SELECTED_ROW_ELEMENT_NAME %>"><input type="hidden" name="<%= view.SELECTED_COLUMN_INDEX %>">
<%= view.searchResultDiv %>
</form>
<form name="<%= ns %>notesForm" method="post" action="<%= portletResponse.createRenderURL() %>">
<input type="hidden" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.VIEW_NOTES_ACTION %>">
<input type="hidden" name="<%= view.SELECTED_PATIENT_ID_ELEMENT_NAME %>"><input type="hidden" name="<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>">
<input type="hidden" name="<%= view.SELECTED_FACILITY_ELEMENT_NAME %>"></form>
<script type="text/javascript">
function <%= ns %>doChangeOwner() { document.forms["<%= view.FORM_ELEMENT_NAME %>"].submit(); }
function <%= ns %>doGroupUpdate() { document.forms["<%= view.FORM_ELEMENT_NAME %>"].submit(); }
function <%= ns %>handleTableCell(row, column) {
  var form = document.forms["<%= view.FORM_ELEMENT_NAME %>"];
  document.getElementById("<%= ns %>action").value = "<%= PersonalWorklistViewHelper.SELECT_PATIENT_ACTION %>";
  form["<%= view.SELECTED_ROW_ELEMENT_NAME %>"].value = row; form["<%= view.SELECTED_COLUMN_INDEX %>"].value = column;
  form.submit();
}
function <%= ns %>viewNotes(patient, encounter, facility) {
  var form = document.forms["<%= ns %>notesForm"];
  form["<%= view.SELECTED_PATIENT_ID_ELEMENT_NAME %>"].value = patient; form["<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>"].value = encounter;
  form["<%= view.SELECTED_FACILITY_ELEMENT_NAME %>"].value = facility; form.submit();
}
</script>
