<%@ page import="com.nortafen.hef.portal.preferences.PreferenceI, com.nortafen.hef.portal.preferences.SitePreferencesModule" %>
<% SitePreferencesModule view = (SitePreferencesModule) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } else {
   PreferenceI[] prefs = {view.getSuspendTimeout(), view.getNavAllowUserChangePatData(), view.getNavAllowUserViewEncList(),
       view.getNavUserViewEncList(), view.getNavAllowUserAddRemoveEncList(), view.getNavAllowUserChangeEncData(),
       view.getNavDisplayMRN(), view.getNavDisplayPI(), view.getNavDisplayMPI(), view.getNavDisplayLocation(),
       view.getNavDisplayAdmitDiag(), view.getNavDisplayDiscDiag(), view.getNavDisplayPhy(), view.getNavDisplayRelation(),
       view.getNavDisplayRoomBed(), view.getHmiImageLinkName(), view.getHmiServerURL(), view.getHmiUserID(),
       view.getHmiFacility(), view.getHmiKillSwitch()}; %>
<table><% for (int i = 0; i < prefs.length; i++) { if (prefs[i] != null) { %>
<tr><td><%= prefs[i].getName() %></td><td><%= prefs[i].getValue() %></td></tr>
<% } } %></table>
<a href="<%= view.getAdminURL() %>">Edit the site's preferences</a><% } %>
