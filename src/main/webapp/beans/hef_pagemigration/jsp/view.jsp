<%@ page import="com.nortafen.hef.util.conversion.PageUtils" %>
<% PageUtils view = (PageUtils) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } %>
<% String file = request.getParameter(view.getQName("propertyFile"));
   if (file != null) view.setPropertyFileName(file); %>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getViewURL() %>">
The old portal's properties file <input type="text" name="<%= view.getQName("propertyFile") %>" value="<%= com.nortafen.hef.portal.utils.PortalUtils.escapeForHTML(view.getPropertyFileName()) %>">
<% if (new java.io.File(view.getPropertyFileName()).isFile()) { %><%= view.getHtmlTable(pageContext) %><% } %>
<br clear="all"><input type="submit" value="Convert">
</form>
