<%-- The personal worklist portlet's note page: the notes of the patient's encounter in the worklist, newest first, and
     a note to add; it posts to the portlet's render, as does the way back to the worklist. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.personalworklist.PersonalWorklistViewHelper" %>
<% PersonalWorklistViewHelper view = (PersonalWorklistViewHelper) request.getAttribute("view");
   String render = ((javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response")).createRenderURL().toString(); %>
<div class="portlet-section-header"><%= view.getTitle() %>: <%= view.selectedGroup %>, encounter <%= view.selectedEncounterId %></div>
<table><%= view.noteString %></table>
<form name="<%= view.FORM_NOTES_ELEMENT_NAME %>" method="post" action="<%= render %>">
<textarea name="<%= view.NOTE_ELEMENT_NAME %>" rows="4" cols="40"></textarea>
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.ADD_NOTES_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistViewHelper.VIEW_LIST_ACTION %>">
</form>
