<%-- The site picker (page type SITE_PICKER): the sites that the signed-in user may enter, each a
     link to it, under the message of a site that refused the user (epi_errorMessage). --%>
<%@ page import="java.util.Iterator,com.ixrotia.common.WebsiteUtils,com.ixrotia.common.website.EndUserUtils,com.ixrotia.common.website.SessionUtils,com.ixrotia.common.website.SiteUtils,com.ixrotia.site.Site,com.garderen.portal.website.linking.internal.PortalURIFactory" %>
<h1>Sites</h1>
<% EndUserUtils.displayErrorMessage(pageContext); %>
<ul>
<% for (Iterator i = SiteUtils.getAuthorizedSitesForUserAsCollection(SessionUtils.getCurrentUser(session)).iterator(); i.hasNext();) {
       Site site = (Site) i.next(); %>
  <li><a href="<%= PortalURIFactory.createSiteURI(request, site.getDNSName()) %>"><%= WebsiteUtils.escapeHTMLString(site.getTitle()) %></a></li>
<% } %>
</ul>
