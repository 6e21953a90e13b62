package com.ixrotia.common.website;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

/**
 * Structure used so that to make redirections 
 * only two programmatic lines are needed.
 * One to get the structure
 * ie: RedirectionStructure red = map.get(hostname);
 * then one for the port, protocol, or hostname
 * ie: url = red.getAlternativeProtocol(url);
 */
class RedirectionStructure
{

    /** Logging object. */
    private static final LogWrapper LOG = new LogWrapper(RedirectionStructure.class, "com.ixrotia.common.website");

    private String host;

    private String protocol;

    private Integer port;

    /**
     * The strings can be null
     * @param host
     * @param port
     * @param protocol
     */
    RedirectionStructure(String host, String port, String protocol)
    {
        // alternate server
        if (!StringUtils.isEmptyIgnoreWhitespace(host))
        {
            // clean up
            this.host = host.trim();
        }
        // port
        if (!StringUtils.isEmptyIgnoreWhitespace(port))
        {
            try
            {
                this.port = new Integer(port.trim());
            }
            catch (NumberFormatException nfe)
            {
                LOG.warning("WebsiteUtils.initServerRedirectionMap redirect port " + port + " is not a valid integer.");
            }
        }
        // protocol
        if (!StringUtils.isEmptyIgnoreWhitespace(protocol))
        {
            this.protocol = protocol.trim();
        }
    }

    public String getAlternativeProtocol(String protocol)
    {
        return (this.protocol == null) ? protocol : this.protocol;
    }

    public int getAlternativePort(int port)
    {
        return (this.port == null) ? port : this.port.intValue();
    }

    public String getAlternativeHost(String hostname)
    {
        return (host == null) ? hostname : host;
    }
}
