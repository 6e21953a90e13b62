package com.garderen.portal.website.linking.external;

/**
 * Where a portal site is reached from outside a page request: scheme, host, port, the portal's
 * context path and the site's DNS name (null for pages outside any site).
 */
public class PortalSiteLocation
{
    private String protocol;
    private String host;
    private int port;
    private String contextPath;
    private String siteDns;

    public PortalSiteLocation(String protocol, String host, int port, String contextPath, String siteDns)
    {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.contextPath = contextPath;
        this.siteDns = siteDns;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getContextPath()
    {
        return contextPath;
    }

    public String getSiteDns()
    {
        return siteDns;
    }

    public void setSiteDns(String siteDns)
    {
        this.siteDns = siteDns;
    }
}
