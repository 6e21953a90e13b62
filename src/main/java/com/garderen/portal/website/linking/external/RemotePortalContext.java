package com.garderen.portal.website.linking.external;

import com.garderen.portal.website.enduser.internal.PortalURIContext;

/**
 * Builds the URLs of one portal site location for callers outside a page request (web
 * services), in the same form as the PortalURIFactory builds them inside one.
 */
public class RemotePortalContext
{
    private final PortalSiteLocation location;

    RemotePortalContext(PortalSiteLocation location)
    {
        this.location = location;
    }

    /** The URL of the site's front page. */
    public PortalURL constructPortalURL()
    {
        return new PortalURL(location, createURIContext());
    }

    public PortalURL createDisplayURL(String templateFriendlyID)
    {
        PortalURIContext uriContext = createURIContext();
        uriContext.setPathInfoParameter("template", templateFriendlyID);
        return new PortalURL(location, uriContext);
    }

    public PortalURL createPageURL(String templateFriendlyID, String pageID)
    {
        PortalURIContext uriContext = createURIContext();
        uriContext.setPathInfoParameter("template", templateFriendlyID);
        uriContext.setPathInfoParameter("page", pageID);
        return new PortalURL(location, uriContext);
    }

    public PortalURL createMenuItemURL(String menuItemID)
    {
        PortalURIContext uriContext = createURIContext();
        uriContext.setPathInfoParameter("template", "PAGE");
        uriContext.setPathInfoParameter("menuitem", menuItemID);
        return new PortalURL(location, uriContext);
    }

    private PortalURIContext createURIContext()
    {
        PortalURIContext uriContext = new PortalURIContext();
        uriContext.setContextPath(location.getContextPath());
        uriContext.setServletPath((location.getSiteDns() == null) ? "/system" : "/site/" + location.getSiteDns());
        return uriContext;
    }
}
