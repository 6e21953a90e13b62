package com.garderen.portal.website.linking.internal;

import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.internal.PortalURIImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the URIs of the end-user web site: "/site/DNS-name/" for a site, "/system/" for pages
 * outside any site, each followed by "template.ID/", "menuitem.ID/", "page.ID/" segments.
 */
public class PortalURIFactory
{
    private PortalURIFactory()
    {
    }

    /** Returns the URL with the session encoded as the response does it; unchanged without one. */
    public static String safeEncodeURL(String url, HttpServletResponse response)
    {
        if (url == null || response == null)
            return url;
        return response.encodeURL(url);
    }

    public static PortalURI createPortalURI(PortalContext portalContext)
    {
        return new PortalURIImpl(portalContext);
    }

    public static PortalURI createDisplayURI(PortalContext portalContext, String templateFriendlyID)
    {
        return new PortalURIImpl(portalContext).setTemplateID(templateFriendlyID);
    }

    public static PortalURI createMenuItemURI(PortalContext portalContext, String menuItemID)
    {
        return new PortalURIImpl(portalContext).setTemplateID("PAGE").setMenuItemID(menuItemID);
    }

    public static PortalURI createPageURI(PortalContext portalContext, String templateFriendlyID, String pageID)
    {
        return new PortalURIImpl(portalContext).setTemplateID(templateFriendlyID).setPageID(pageID);
    }

    /** A display URI outside any site (servlet path "/system"). */
    public static PortalURI createSystemPortalURI(PortalContext portalContext, String templateFriendlyID)
    {
        PortalURIImpl uri = new PortalURIImpl(portalContext).setTemplateID(templateFriendlyID);
        uri.getPortalURIContext().setServletPath("/system");
        return uri;
    }

    public static String createSiteURI(HttpServletRequest request, String siteDNSName)
    {
        return new StringBuffer(64).append(request.getContextPath()).append("/site/").append(siteDNSName).append('/').toString();
    }

    public static String createSystemURI(HttpServletRequest request, String templateFriendlyID)
    {
        return new StringBuffer(64).append(request.getContextPath()).append("/system/template.").append(templateFriendlyID).append('/').toString();
    }
}
