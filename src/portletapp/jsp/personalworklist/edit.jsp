<%-- The personal worklist portlet's edit page, as the module's edit page: the user's worklists (a name added or the
     selected removed), the default worklist, the link tab, the worklist to share with the users moved from the available
     to the allowed list, find user. Save, Apply and Cancel post to the portlet's action with the worklists and the
     allowed users (names separated by ":"); Switch, and doSwitch() when the worklist to share changes, shows the page
     again for that worklist (the portlet's render in edit mode). --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.personalworklist.PersonalWorklistEditHelper" %>
<% PersonalWorklistEditHelper view = (PersonalWorklistEditHelper) request.getAttribute("view");
   javax.portlet.RenderResponse portletResponse = (javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response");
   String ns = view.getNamespace(); %>
<div class="portlet-section-header"><%= view.getTitle() %></div>
<script type="text/javascript" src="/portal/js/personalworklist.js"></script>
<form method="post" action="<%= portletResponse.createActionURL() %>">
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
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEditHelper.SAVE_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEditHelper.APPLY_ACTION %>">
<input type="submit" id="<%= ns %>switch" formaction="<%= portletResponse.createRenderURL() %>" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEditHelper.SWITCH_LIST_ACTION %>">
<input type="submit" name="<%= view.ACTION_ELEMENT_NAME %>" value="<%= PersonalWorklistEditHelper.CANCEL_ACTION %>">
</form>
<script type="text/javascript">
personalWorklistEdit("<%= ns %>", {defaults: "<%= view.DEFAULT_WORKLIST_SELECT %>", worklists: "<%= view.MANAGEMENT_WORKLIST_SELECT %>", share: "<%= view.SHARE_WORKLIST_SELECT %>",
  available: "<%= view.AVAILABLE_USER_LIST %>", allowed: "<%= view.ALLOWED_USER_LIST %>", find: "<%= view.FIND_USER_ELEMENT_NAME %>",
  groups: "<%= view.WORKLIST_GROUPS %>", users: "<%= view.ALLOWED_USERS %>"});
</script>
