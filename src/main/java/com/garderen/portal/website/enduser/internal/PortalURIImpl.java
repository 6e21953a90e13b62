/*
 * Builds end-user portal URIs by setting path-info and query values on its PortalURIContext and
 * writing them with URIConstructor; the forward flag only decides whether the context path is part
 * of the written string.
 */
package com.garderen.portal.website.enduser.internal;

import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.internal.uri.URIConstructor;
import com.garderen.portal.website.linking.internal.PageContextURIParser;

/**
 * The PortalURI of the end-user web site, over a PortalURIContext. It starts at the servlet path
 * of the request's site; a redirect URI starts with the context path, a forward URI without it.
 */
public class PortalURIImpl implements PortalURI
{
    private PortalURIContext uriContext = new PortalURIContext();
    /**
     * False by default, so a new URI is a redirect until setForward(true) is called.
     */
    private boolean forward;

    public PortalURIImpl(PortalContext portalContext)
    {
        uriContext.setContextPath(portalContext.getBaseContextPath());
        uriContext.setServletPath(portalContext.getServletPath());
    }

    /**
     * Each setter replaces the single value of its path-info name, removes it on null, and returns
     * this so calls can be chained.
     */
    public PortalURIImpl setTemplateID(String templateID)
    {
        uriContext.setPathInfoParameter("template", templateID);
        return this;
    }

    public PortalURIImpl setAction(String action)
    {
        uriContext.setPathInfoParameter("action", action);
        return this;
    }

    public PortalURIImpl setMenuItemID(String menuItemID)
    {
        uriContext.setPathInfoParameter("menuitem", menuItemID);
        return this;
    }

    public PortalURIImpl setPageID(String pageID)
    {
        uriContext.setPathInfoParameter("page", pageID);
        return this;
    }

    public PortalURIContext getPortalURIContext()
    {
        return uriContext;
    }

    public void setPortalURIContext(PortalURIContext uriContext)
    {
        this.uriContext = uriContext;
    }

    public boolean isForward()
    {
        return forward;
    }

    public void setForward(boolean forward)
    {
        this.forward = forward;
    }

    public boolean isRedirect()
    {
        return !forward;
    }

    public void addParameter(String name, String value)
    {
        uriContext.addQueryStringParameter(name, value);
    }

    public void addParameter(String name, String[] values)
    {
        uriContext.addQueryStringParameter(name, values);
    }

    public void setPageContextParameter(String context, String name, String value)
    {
        // Stores under "ctx" whatever PageContextURIParser.set returns for the current "ctx"
        // values and the given context, name and value.
        uriContext.getPathInfoMap().put("ctx",
                PageContextURIParser.set(uriContext.getPathInfoParameterValues("ctx"), context, name, value));
    }

    public String toString()
    {
        if (!forward)
            return URIConstructor.construct(uriContext);
        // With context path "/portal", servlet path "/site" and page "home", a redirect writes
        // "/portal/site/page.home/" and a forward writes "/site/page.home/"; the context path is
        // cleared only while writing and is restored in finally, even if construction throws.
        String contextPath = uriContext.getContextPath();
        uriContext.setContextPath(null);
        try
        {
            return URIConstructor.construct(uriContext);
        }
        finally
        {
            uriContext.setContextPath(contextPath);
        }
    }
}
