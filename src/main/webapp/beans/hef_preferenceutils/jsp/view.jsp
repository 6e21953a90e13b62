<%@ page import="java.util.Enumeration, java.util.Hashtable, com.nortafen.hef.util.conversion.PreferenceUtils" %>
<% PreferenceUtils view = (PreferenceUtils) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   Hashtable original = view.getOriginalModuleBeans();
   Hashtable modules = view.getAllModules(); %>
<p><%= view.getComment() %></p>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getViewURL() %>">
<table><% for (Enumeration e = original.keys(); e.hasMoreElements();) { Object oldId = e.nextElement(); %>
<tr><td><input type="checkbox" name="selectedMod" value="<%= oldId %>"><input type="hidden" name="oldModId" value="<%= oldId %>"><%= original.get(oldId) %></td>
<td><select name="newModId"><% for (Enumeration m = modules.keys(); m.hasMoreElements();) { Object id = m.nextElement(); %>
<option value="<%= id %>"><%= modules.get(id) %></option><% } %></select></td></tr><% } %>
</table>
<input type="submit" value="Copy preferences">
</form>
