<%@ page import="com.nortafen.hef.util.conversion.UserPreferenceMigrationUtils" %>
<% UserPreferenceMigrationUtils view = (UserPreferenceMigrationUtils) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   String directory = view.getPropertyFileName(); %>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getViewURL() %>">
The old portal's properties file
<input type="text" name="<%= view.PROPERTY_FILE_DIRECTORY %>" value="<%= directory == null ? "" : directory %>">
<% if (directory != null && directory.trim().length() > 0) { %>
<%= view.createPortalPageHtmlTable() %>
<br clear="all"><button type="submit" name="<%= UserPreferenceMigrationUtils.MIGRATE %>" value="YES" <%= view.disableMigrate %>>Migrate</button>
<% } else { %><input type="submit" value="Load"><% } %>
</form>
