<%-- The personal worklist portlet's view page: the owner's worklist (groups from the edit page) and its patients, in the
     table that the helper builds. The form posts to the portlet's action: add the current patient, delete the checked
     patients, change the owner (with the owner's worklists) or the worklist, sort by a column, change a follow-up date,
     select a patient; a patient's notes open in the note page, through the portlet's render, with the owner and worklist
     shown. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.personalworklist.PersonalWorklistViewHelper" %>
<% PersonalWorklistViewHelper view = (PersonalWorklistViewHelper) request.getAttribute("view");
   javax.portlet.RenderResponse portletResponse = (javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response");
   String ns = view.getNamespace(); %>
<div class="portlet-section-header"><%= view.getTitle() %></div>
<script type="text/javascript" src="/portal/js/calendar.js"></script><script type="text/javascript" src="/portal/js/personalworklist.js"></script>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= portletResponse.createActionURL() %>">
Owner <%= view.ownerSelect %> Worklist <%= view.groupSelect %>
<% if (view.display_add_patient_buttons) { %><input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.ADD_CURRENT_ACTION %>"><% } %>
<% if (view.display_delete_button) { %><input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.DELETE_PATIENT_ACTION %>"><% } %>
<input type="hidden" id="<%= ns %>action" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.CHANGE_WORKLIST_ACTION %>">
<input type="hidden" name="<%= view.SELECTED_ROW_ELEMENT_NAME %>"><input type="hidden" name="<%= view.SELECTED_COLUMN_INDEX %>">
<input type="hidden" name="<%= view.SORT_COLUMN_ELEMENT_NAME %>">
<%= view.searchResultDiv %>
</form>
<form name="<%= ns %>notesForm" method="post" action="<%= portletResponse.createRenderURL() %>">
<input type="hidden" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.VIEW_NOTES_ACTION %>">
<input type="hidden" name="<%= view.OWNER_ELEMENT_NAME %>" value="<%= view.selectedOwnerCode %>"><input type="hidden" name="<%= view.GROUP_ELEMENT_NAME %>" value="<%= view.selectedGroup %>">
<input type="hidden" name="<%= view.SELECTED_PATIENT_ID_ELEMENT_NAME %>"><input type="hidden" name="<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>">
<input type="hidden" name="<%= view.SELECTED_FACILITY_ELEMENT_NAME %>"></form>
<script type="text/javascript">
personalWorklist("<%= ns %>", {form: "<%= view.FORM_ELEMENT_NAME %>", owner: "<%= view.OWNER_ELEMENT_NAME %>", group: "<%= view.GROUP_ELEMENT_NAME %>",
  row: "<%= view.SELECTED_ROW_ELEMENT_NAME %>", column: "<%= view.SELECTED_COLUMN_INDEX %>", sort: "<%= view.SORT_COLUMN_ELEMENT_NAME %>",
  checkbox: "<%= PersonalWorklistViewHelper.PATIENT_SELECTION_CHECKBOX %>", notes: "<%= ns %>notesForm", patient: "<%= view.SELECTED_PATIENT_ID_ELEMENT_NAME %>",
  encounter: "<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>", facility: "<%= view.SELECTED_FACILITY_ELEMENT_NAME %>"}, <%= view.getWorklistOptionArray() %>,
  {select: "<%= PersonalWorklistViewHelper.SELECT_PATIENT_ACTION %>", sort: "<%= PersonalWorklistViewHelper.SORT_PATIENT_TABLE_ACTION %>", followup: "<%= PersonalWorklistViewHelper.UPDATE_FOLLOWUP_ACTION %>"});
</script>
