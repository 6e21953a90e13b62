<%@ page import="java.util.Iterator, com.nortafen.hef.service.ServiceManager, com.nortafen.hef.service.ServiceProvider, com.nortafen.hef.portal.servicemanager.ServiceManagerModule" %>
<% ServiceManagerModule view = (ServiceManagerModule) request.getAttribute("view"); %>
<form name="<%= ServiceManagerModule.VIEW_FORM_ELEMENT_NAME %>" method="post" action="<%= view.getEditURL() %>">
<table><tr><th>System id</th><th>Name</th><th>File</th></tr>
<% for (Iterator i = ServiceManager.getInstance().getServiceProviders(); i.hasNext();) { ServiceProvider sp = (ServiceProvider) i.next(); %>
<tr><td><input type="radio" name="<%= ServiceManagerModule.SYSTEM_ID_ELEMENT_NAME %>" value="<%= sp.getSystemId() %>"><%= sp.getSystemId() %></td>
<td><%= sp.getName() %></td><td><%= sp.getFilename() %></td></tr>
<% } %></table>
<input type="submit" value="Edit">
</form>
