<%-- The error display at the portal's HTTP root: Style.execute sends a style view that failed here, and
     EndUserUtils.errorRedirect a view that gave up, after leaving the message in the session (epi_errorMessage),
     which shows once, in the texts of the ERROR page's style; epi_controller_url leads back. --%>
<%@ page import="com.ixrotia.common.website.EndUserUtils, com.ixrotia.template.TemplateManager,
    com.garderen.portal.util.WebUtils" %>
<% request.setAttribute("_thisStyleObject", TemplateManager.getInstance().getTemplateByFriendlyID("ERROR").getDefaultStyle());
   String controller = request.getParameter("epi_controller_url"); %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p>The request could not be completed.</p>
<% EndUserUtils.displayErrorMessage(pageContext); %>
<% if (controller != null) { %><p><a href="<%= request.getContextPath() + "/" + WebUtils.charsToXMLEntities(controller) %>/">Back</a></p><% } %>
</body>
</html>
