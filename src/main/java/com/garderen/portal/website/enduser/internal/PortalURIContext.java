package com.garderen.portal.website.enduser.internal;

import com.garderen.portal.website.internal.uri.URIContext;

/**
 * The URI context of the end-user web site: the path-info parameters "template", "menuitem",
 * "page", "action" and "ctx" (page-context parameters).
 */
public class PortalURIContext extends URIContext
{
    private static final String[] PATH_INFO_CONSTANTS = { "template", "menuitem", "page", "action", "ctx" };

    public String[] getPathInfoConstants()
    {
        return PATH_INFO_CONSTANTS;
    }
}
