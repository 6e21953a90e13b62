<%@ page import="com.nortafen.hef.portal.personalworklist.PersonalWorklistModule" %>
<% PersonalWorklistModule view = (PersonalWorklistModule) request.getAttribute("view"); %>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getProcessViewURL() %>">
<input type="hidden" name="<%= view.SELECTED_FACILITY_ELEMENT_NAME %>">
<input type="hidden" name="<%= view.SELECTED_PATIENT_ID_ELEMENT_NAME %>">
<input type="hidden" name="<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>">
<input type="hidden" name="<%= view.SELECTED_ROW_ELEMENT_NAME %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.ADD_CURRENT_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.VIEW_LIST_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.DELETE_PATIENT_ACTION %>">
<%= view.getSearchResultDiv().toString() %>
<textarea name="<%= view.NOTE_ELEMENT_NAME %>"></textarea>
<input type="submit" formaction="<%= view.getViewURL("note") %>" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.ADD_NOTES_ACTION %>">
<input type="submit" formaction="<%= view.getViewURL("note") %>" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.VIEW_NOTES_ACTION %>">
</form>
