<%-- The personal worklist module's view: the owner's worklist and its patients, in the table that the module builds. The
     form posts to the module's process view: add the current patient, delete the checked patients, change the owner (with
     the owner's worklists) or the worklist, sort by a column, change a follow-up date, select a patient; a patient's notes
     open in the note view, with the owner and worklist shown. --%>
<%@ page import="com.nortafen.hef.portal.personalworklist.PersonalWorklistModule" %>
<% PersonalWorklistModule view = (PersonalWorklistModule) request.getAttribute("view");
   String ns = view.getNamespace();
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } %>
<script type="text/javascript" src="/portal/js/calendar.js"></script><script type="text/javascript" src="/portal/js/personalworklist.js"></script>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getProcessViewURL() %>">
Owner <%= view.ownerSelect %> Worklist <%= view.groupSelect %>
<% if (view.display_add_patient_buttons) { %><input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.ADD_CURRENT_ACTION %>"><% } %>
<% if (view.display_delete_button) { %><input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.DELETE_PATIENT_ACTION %>"><% } %>
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.VIEW_LIST_ACTION %>">
<input type="hidden" id="<%= ns %>action" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.CHANGE_WORKLIST_ACTION %>">
<input type="hidden" name="<%= view.SELECTED_ROW_ELEMENT_NAME %>"><input type="hidden" name="<%= view.SELECTED_COLUMN_INDEX %>">
<input type="hidden" name="<%= view.SORT_COLUMN_ELEMENT_NAME %>">
<%= view.getSearchResultDiv() %>
</form>
<form name="<%= ns %>notesForm" method="post" action="<%= view.getViewURL("note") %>">
<input type="hidden" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.VIEW_NOTES_ACTION %>">
<input type="hidden" name="<%= view.OWNER_ELEMENT_NAME %>" value="<%= view.selectedOwnerCode %>"><input type="hidden" name="<%= view.GROUP_ELEMENT_NAME %>" value="<%= view.selectedGroup %>">
<input type="hidden" name="<%= view.SELECTED_PATIENT_ID_ELEMENT_NAME %>"><input type="hidden" name="<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>">
<input type="hidden" name="<%= view.SELECTED_FACILITY_ELEMENT_NAME %>"></form>
<script type="text/javascript">
personalWorklist("<%= ns %>", {form: "<%= view.FORM_ELEMENT_NAME %>", owner: "<%= view.OWNER_ELEMENT_NAME %>", group: "<%= view.GROUP_ELEMENT_NAME %>",
  row: "<%= view.SELECTED_ROW_ELEMENT_NAME %>", column: "<%= view.SELECTED_COLUMN_INDEX %>", sort: "<%= view.SORT_COLUMN_ELEMENT_NAME %>",
  checkbox: "<%= PersonalWorklistModule.PATIENT_SELECTION_CHECKBOX %>", notes: "<%= ns %>notesForm", patient: "<%= view.SELECTED_PATIENT_ID_ELEMENT_NAME %>",
  encounter: "<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>", facility: "<%= view.SELECTED_FACILITY_ELEMENT_NAME %>"}, <%= view.getWorklistOptionArray() %>,
  {select: "<%= PersonalWorklistModule.SELECT_PATIENT_ACTION %>", sort: "<%= PersonalWorklistModule.SORT_PATIENT_TABLE_ACTION %>", followup: "<%= PersonalWorklistModule.UPDATE_FOLLOWUP_ACTION %>"});
</script>
