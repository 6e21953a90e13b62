<%@ page import="java.util.Enumeration, java.util.Hashtable, java.util.Vector, com.nortafen.hef.util.conversion.PrefMigrationUtil" %>
<% PrefMigrationUtil view = (PrefMigrationUtil) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   Vector paths = view.getMetaStoreSharedBeanPaths();
   Hashtable modules = view.getAllModules(); %>
<form method="post" action="<%= view.getProcessViewURL() %>">
<button type="submit" name="buttonpressed" value="<%= PrefMigrationUtil.BUTTON_MIGRATE_PREFS %>">Migrate module preferences</button>
</form>
<form method="post" action="<%= view.getProcessViewURL() %>">
<table><% for (int i = 0; i < paths.size(); i++) { String path = (String) paths.get(i); %>
<tr><td><input type="hidden" name="<%= PrefMigrationUtil.HIDDEN_MODULES_TO_MAP %>" value="<%= path %>"><%= path %></td>
<td><select multiple name="<%= PrefMigrationUtil.SELECT_MAPPED_MODULE_IDS + path %>"><% for (Enumeration e = modules.keys(); e.hasMoreElements();) { Object id = e.nextElement(); %>
<option value="<%= id %>"><%= modules.get(id) %></option><% } %></select></td></tr><% } %>
</table>
<button type="submit" name="buttonpressed" value="<%= PrefMigrationUtil.BUTTON_MIGRATE_SHARED_PREFS %>">Migrate shared preferences</button>
</form>
