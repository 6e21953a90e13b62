<%@ page contentType="text/css; charset=UTF-8" import="com.ixrotia.common.website.EndUserUtils,com.ixrotia.template.Branding,com.ixrotia.template.BrandingUtils,com.garderen.portal.website.enduser.PortalContext" %><%
    // The branding of the session's last page (its site, page and user), which the page's link here names.
    PortalContext portalContext = EndUserUtils.getPortalContext(pageContext);
    Branding branding = (portalContext == null) ? null : BrandingUtils.getUserBranding(portalContext);
    String face = (branding == null) ? null : branding.getFontValue("font.body.face");
    String link = (branding == null) ? null : branding.getColorValue("color.other.linkNormal");
    String visited = (branding == null) ? null : branding.getColorValue("color.other.linkVisited");
    String border = (branding == null) ? null : branding.getColorValue("color.contentBorder");
%>body, td { font-family: <%= (face == null) ? "Arial, Helvetica, sans-serif" : face %>; }
a:link { color: <%= (link == null) ? "#0000ff" : link %>; }
a:visited { color: <%= (visited == null) ? "#800080" : visited %>; }
.epi-contentBorder { border-color: #<%= (border == null) ? "cccccc" : border %>; }
