<%-- The plain grid (bootstrap/portal-pages.car): a page holding the request's page content, under the site's menu
     (the navigation template's style) on the pages that show it, drawn with the request's theme (/css/). --%>
<%@ page import="com.ixrotia.common.website.MenuItemUtils, com.garderen.portal.website.enduser.PortalContext" %>
<%@ taglib uri="/WEB-INF/tlds/html.tld" prefix="vgn-portal" %>
<% PortalContext portalContext = (PortalContext) request.getAttribute("portalContext"); %>
<html>
<head><title>Portal</title>
<vgn-portal:styleBlock/></head>
<body>
<% if (portalContext.getCurrentSite() != null && portalContext.getCurrentSecondaryPage() != null
       && MenuItemUtils.NAVIGATION_DISPLAY_PAGES.contains(portalContext.getCurrentSecondaryPage().getTemplateFriendlyID())) { %>
<vgn-portal:includeNavigation friendlyID="navigation"/>
<% } %>
<vgn-portal:includePageContent/>
</body>
</html>
