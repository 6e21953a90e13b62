<%-- The personal worklist portlet's edit page: the user's worklists (names separated by ":") and the default one; it
     posts to the portlet's action, which saves them and returns to the view. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.personalworklist.PersonalWorklistEditHelper" %>
<% PersonalWorklistEditHelper view = (PersonalWorklistEditHelper) request.getAttribute("view"); %>
<div class="portlet-section-header"><%= view.getTitle() %></div>
<form method="post" action="<%= ((javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response")).createActionURL() %>">
Worklists <input type="text" name="<%= view.WORKLIST_GROUPS %>">
Default <input type="text" name="<%= view.DEFAULT_WORKLIST_SELECT %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEditHelper.SAVE_ACTION %>">
</form>
