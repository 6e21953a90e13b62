package com.garderen.portal.website.enduser;

/**
 * A URI of the portal web site, built by the PortalContext and PortalURIFactory. A URI that is
 * to be forwarded (a request dispatcher path, without the context path) writes itself relative
 * to the web application; one that is to be redirected writes the full path.
 */
public interface PortalURI
{
    public boolean isForward();

    public void setForward(boolean forward);

    public boolean isRedirect();

    public void addParameter(String name, String value);

    public void addParameter(String name, String[] values);

    /** Sets a parameter that belongs to the named page context (path-info "ctx" values). */
    public void setPageContextParameter(String context, String name, String value);

    public String toString();
}
