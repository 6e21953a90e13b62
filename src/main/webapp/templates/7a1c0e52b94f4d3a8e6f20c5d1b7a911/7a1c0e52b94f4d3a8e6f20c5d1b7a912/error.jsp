<%-- The error page (page type ERROR), where the controller, the request processor and the actions
     send a request that failed: it shows, once, the message that the failing step left in the
     session (epi_errorMessage). --%>
<%@ page import="com.ixrotia.common.website.EndUserUtils" %>
<h1>Error</h1>
<p>The request could not be completed.</p>
<% EndUserUtils.displayErrorMessage(pageContext); %>
