<%-- The personal worklist module's edit view: the user's worklists (a name added or the selected removed), the default
     worklist, the link tab, the worklist to share with the users moved from the available to the allowed list, find
     user. Save, Apply, Switch (and doSwitch() when the worklist to share changes) and Cancel post to the module's edit
     process view with the worklists and the allowed users (names separated by ":"). --%>
<%@ page import="com.nortafen.hef.portal.personalworklist.PersonalWorklistEdit" %>
<% PersonalWorklistEdit view = (PersonalWorklistEdit) request.getAttribute("view");
   String ns = view.getNamespace();
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } %>
<script type="text/javascript" src="/portal/js/personalworklist.js"></script>
<form method="post" action="<%= view.getProcessEditURL() %>">
Worklists <%= view.getManageGroupList() %> <input type="text" id="<%= ns %>newWorklist">
<input type="button" value="Add" onclick="<%= ns %>addWorklist(document.getElementById('<%= ns %>newWorklist').value)">
<input type="button" value="Remove" onclick="<%= ns %>removeWorklist()">
<table>
<tr><td>Default worklist</td><td><%= view.getDefaultList() %></td></tr>
<tr><td>Link to tab</td><td><%= view.getLinkTabs() %></td></tr>
<tr><td>Share worklist</td><td><%= view.getShareGroupList() %></td></tr>
<tr><td>Available users</td><td><%= view.getAvailableUserList() %>
  <input type="button" value="&gt;&gt;" onclick="<%= ns %>allow(true)"> <input type="button" value="&lt;&lt;" onclick="<%= ns %>allow(false)"></td></tr>
<tr><td>Allowed users</td><td><%= view.getAllowedUserList() %></td></tr>
<tr><td>Find user</td><td><input type="text" name="<%= view.FIND_USER_ELEMENT_NAME %>" value="<%= view.findUser %>">
  <input type="button" value="Find" onclick="<%= ns %>findUser()"></td></tr>
</table>
<input type="hidden" name="<%= view.WORKLIST_GROUPS %>"><input type="hidden" name="<%= view.ALLOWED_USERS %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.SAVE_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.APPLY_ACTION %>">
<input type="submit" id="<%= ns %>switch" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.SWITCH_LIST_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEdit.CANCEL_ACTION %>">
</form>
<script type="text/javascript">
personalWorklistEdit("<%= ns %>", {defaults: "<%= view.DEFAULT_WORKLIST_SELECT %>", worklists: "<%= view.MANAGEMENT_WORKLIST_SELECT %>", share: "<%= view.SHARE_WORKLIST_SELECT %>",
  available: "<%= view.AVAILABLE_USER_LIST %>", allowed: "<%= view.ALLOWED_USER_LIST %>", find: "<%= view.FIND_USER_ELEMENT_NAME %>",
  groups: "<%= view.WORKLIST_GROUPS %>", users: "<%= view.ALLOWED_USERS %>"});
</script>
