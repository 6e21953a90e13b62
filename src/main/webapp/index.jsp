<%-- The portal's front door (the web root is found through this file): sends the browser to the sites. --%>
<%
    StringBuffer location = new StringBuffer(request.getContextPath()).append("/site/");
    if (request.getQueryString() != null)
        location.append('?').append(request.getQueryString());
    response.sendRedirect(response.encodeRedirectURL(location.toString()));
%>
