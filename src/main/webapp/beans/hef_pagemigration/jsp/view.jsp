<%@ page import="com.nortafen.hef.util.conversion.PageUtils" %>
<% PageUtils view = (PageUtils) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } %>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getViewURL() %>">
<%= view.getHtmlTable(pageContext) %>
<br clear="all"><input type="submit" value="Convert">
</form>
