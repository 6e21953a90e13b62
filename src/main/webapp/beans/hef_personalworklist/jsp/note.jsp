<%@ page import="com.nortafen.hef.portal.personalworklist.PersonalWorklistModule" %>
<% PersonalWorklistModule view = (PersonalWorklistModule) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } %>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getViewURL("note") %>">
<input type="hidden" name="<%= view.SELECTED_FACILITY_ELEMENT_NAME %>" value="<%= view.selectedFacility %>">
<input type="hidden" name="<%= view.SELECTED_ENCOUNTER_ID_ELEMENT_NAME %>" value="<%= view.selectedEncounterId %>">
<input type="hidden" name="<%= view.OWNER_ELEMENT_NAME %>" value="<%= view.selectedOwnerCode %>"><input type="hidden" name="<%= view.GROUP_ELEMENT_NAME %>" value="<%= view.selectedGroup %>">
<table><%= view.noteString %></table>
<textarea name="<%= view.NOTE_ELEMENT_NAME %>"></textarea>
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistModule.ADD_NOTES_ACTION %>">
</form>
<p><a href="<%= view.getViewURL() %>">Back to the worklist</a></p>
