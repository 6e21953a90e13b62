<%@ page import="com.nortafen.hef.util.conversion.UserPreferenceMigrationUtils" %>
<% UserPreferenceMigrationUtils view = (UserPreferenceMigrationUtils) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   String directory = view.getPropertyFileName(); %>
<script type="text/javascript">
// The check and uncheck images of a table: every check box of that name.
function checkAll(name, checked) {
    var boxes = document.getElementsByName(name);
    for (var i = 0; i < boxes.length; i++)
        boxes[i].checked = checked;
}
// The "Get" button: loads the properties file typed beside it.
function getDir() {
    var files = document.getElementsByName('<%= view.PROPERTY_FILE_DIRECTORY %>');
    files[0].value = files[files.length - 1].value;
    document.forms['<%= view.FORM_ELEMENT_NAME %>'].submit();
}
</script>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getViewURL() %>">
The old portal's properties file
<input type="text" name="<%= view.PROPERTY_FILE_DIRECTORY %>" value="<%= directory == null ? "" : com.nortafen.hef.portal.utils.PortalUtils.escapeForHTML(directory) %>">
<% if (directory != null && directory.trim().length() > 0) { %>
<%= view.createPortalPageHtmlTable() %>
<br clear="all"><button type="submit" name="<%= UserPreferenceMigrationUtils.MIGRATE %>" value="YES" <%= view.disableMigrate %>>Migrate</button>
<% } else { %><input type="submit" value="Load"><% } %>
</form>
