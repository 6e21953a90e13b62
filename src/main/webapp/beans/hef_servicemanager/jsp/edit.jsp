<%@ page import="java.util.Enumeration, java.util.Properties, com.nortafen.hef.service.ServiceProvider, com.nortafen.hef.portal.servicemanager.ServiceManagerModule" %>
<% ServiceManagerModule view = (ServiceManagerModule) request.getAttribute("view");
   ServiceProvider sp = view.getServiceProvider(); %>
<% if (sp == null) { %><p>No service provider has the system id <%= view.getSystemId() %>.</p><% } else { Properties props = sp.getProperties(); %>
<form method="post" action="<%= view.getEditURL() %>">
<input type="hidden" name="<%= ServiceManagerModule.SYSTEM_ID_ELEMENT_NAME %>" value="<%= sp.getSystemId() %>">
<table><% for (Enumeration e = props.propertyNames(); e.hasMoreElements();) { String name = (String) e.nextElement(); %>
<tr><td><%= name %></td><td><input type="text" name="<%= ServiceManagerModule.SERVICE_PROVIDER_PROPERTY_PREFIX + name %>" value="<%= props.getProperty(name) %>"></td></tr>
<% } %></table>
<input type="submit" name="<%= ServiceManagerModule.EDIT_SUBMIT_ELEMENT_NAME %>" value="Save">
<input type="submit" name="<%= ServiceManagerModule.EDIT_CANCEL_ELEMENT_NAME %>" value="Cancel">
</form><% } %>
