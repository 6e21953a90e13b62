<%-- The sign-in form (page type LOGIN); login_process.jsp checks it. The form posts to the
     requested site's base URI (/site/<DNS name>/), so the sign-in stays on that site. --%>
<% String error = (String) request.getAttribute("epi_login_error");
   String base = ((com.garderen.portal.website.enduser.PortalContext) request.getAttribute("portalContext")).getCurrentBasePortalURI(); %>
<h1>Sign in</h1>
<% if (error != null) { %><p class="error"><%= error %></p><% } %>
<form method="post" action="<%= base %>?epi-content=LOGIN&amp;epi-process=login_process.jsp">
  <p>Logon <input type="text" name="logon"/></p>
  <p>Password <input type="password" name="password"/></p>
  <p><input type="submit" value="Sign in"/></p>
</form>
