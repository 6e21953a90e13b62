<%@ page import="com.nortafen.hef.portal.preferences.PreferenceI, com.nortafen.hef.portal.preferences.SitePreferencesModule" %>
<% SitePreferencesModule view = (SitePreferencesModule) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } else {
   PreferenceI[] flags = {view.getNavAllowUserChangePatData(), view.getNavAllowUserViewEncList(), view.getNavAllowUserAddRemoveEncList(),
       view.getNavAllowUserChangeEncData(), view.getNavUserViewEncList(), view.getNavDisplayMRN(), view.getNavDisplayPI(),
       view.getNavDisplayMPI(), view.getNavDisplayLocation(), view.getNavDisplayAdmitDiag(), view.getNavDisplayDiscDiag(),
       view.getNavDisplayPhy(), view.getNavDisplayRelation(), view.getNavDisplayRoomBed(), view.getHmiImageLinkName()};
   PreferenceI[] texts = {view.getSuspendTimeout(), view.getHmiServerURL(), view.getHmiUserID(), view.getHmiFacility(),
       view.getHmiKillSwitch(), view.getHmiEncryptionKey()}; %>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getProcessAdminURL() %>">
<table><% for (int i = 0; i < flags.length; i++) { if (flags[i] != null) { %>
<tr><td><%= flags[i].getName() %></td><td><input type="checkbox" name="<%= flags[i].getName() %>" value="true" <%= "true".equals(flags[i].getValue()) ? "checked" : "" %>></td></tr>
<% } } for (int i = 0; i < texts.length; i++) { %>
<tr><td><%= texts[i].getName() %></td><td><input type="text" name="<%= texts[i].getName() %>" value="<%= texts[i].getValue() %>"></td></tr>
<% } %></table>
<input type="submit" name="<%= SitePreferencesModule.UPDATE_ELEMENT_NAME %>" value="Save">
<input type="submit" name="<%= SitePreferencesModule.RESET_ELEMENT_NAME %>" value="Reset">
</form><% } %>
