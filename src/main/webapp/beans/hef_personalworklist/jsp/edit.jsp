<%@ page import="com.nortafen.hef.portal.personalworklist.PersonalWorklistEdit" %>
<% PersonalWorklistEdit view = (PersonalWorklistEdit) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } %>
<form method="post" action="<%= view.getProcessEditURL() %>">
<table>
<% if (view.getDefaultList() != null) { %>
<tr><td>Default worklist</td><td><%= view.getDefaultList() %></td></tr>
<tr><td>Link to tab</td><td><%= view.getLinkTabs() %></td></tr>
<tr><td>Worklists</td><td><%= view.getManageGroupList() %></td></tr>
<tr><td>Share worklist</td><td><%= view.getShareGroupList() %></td></tr>
<tr><td>Available users</td><td><%= view.getAvailableUserList() %></td></tr>
<tr><td>Allowed users</td><td><%= view.getAllowedUserList() %></td></tr>
<% } %>
<tr><td>Worklist groups (separated by :)</td><td><input type="text" name="<%= view.WORKLIST_GROUPS %>"></td></tr>
<tr><td>Allowed users (separated by :)</td><td><input type="text" name="<%= view.ALLOWED_USERS %>"></td></tr>
<tr><td>Find user</td><td><input type="text" name="<%= view.FIND_USER_ELEMENT_NAME %>" value="<%= view.findUser %>"></td></tr>
</table>
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.SAVE_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.APPLY_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.SWITCH_LIST_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.CANCEL_ACTION %>">
</form>
