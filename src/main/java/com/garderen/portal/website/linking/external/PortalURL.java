/*
 * Renders a site location and a URI context as an absolute URL: the scheme and host come from the
 * location, then the port if it is positive, then what URIConstructor writes for the context.
 * Query parameters and page-context values added before toString appear in its result.
 */
package com.garderen.portal.website.linking.external;

import com.garderen.portal.website.enduser.internal.PortalURIContext;
import com.garderen.portal.website.internal.uri.URIConstructor;
import com.garderen.portal.website.linking.internal.PageContextURIParser;

/**
 * An absolute URL of a portal page, built by a RemotePortalContext.
 */
public class PortalURL
{
    private final PortalSiteLocation location;
    private final PortalURIContext uriContext;

    PortalURL(PortalSiteLocation location, PortalURIContext uriContext)
    {
        this.location = location;
        this.uriContext = uriContext;
    }

    public void addParameter(String name, String value)
    {
        uriContext.addQueryStringParameter(name, value);
    }

    public void setPageContextParameter(String context, String name, String value)
    {
        // PageContextURIParser.set drops any earlier entry for this context and name and appends
        // the new one, so repeated calls replace a value instead of piling entries up.
        uriContext.getPathInfoMap().put("ctx",
                PageContextURIParser.set(uriContext.getPathInfoParameterValues("ctx"), context, name, value));
    }

    public String toString()
    {
        StringBuffer url = new StringBuffer(64).append(location.getProtocol()).append("://").append(location.getHost());
        if (location.getPort() > 0)
            url.append(':').append(location.getPort());
        return url.append(URIConstructor.construct(uriContext)).toString();
    }
}
