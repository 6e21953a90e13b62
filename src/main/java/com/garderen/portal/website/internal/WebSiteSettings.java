package com.garderen.portal.website.internal;

import com.ixrotia.common.Props;

/**
 * Settings, system-wide, for website configurations.
 */
public class WebSiteSettings
{
	/**
	 * "http"
	 */
	public static final String HTTP = "http";
	
	/**
	 * "https"
	 */
	public static final String HTTPS = "https";
	
    /**
     * The default portal server HTTP port number.
     */
    public static final int DFLT_HTTP_PORT = 80;
    
    /**
     * The default portal server HTTPS port number.
     */
    public static final int DFLT_SSL_PORT = 443;
    
	/**
	 * Get the default protocol used by the Portal.
	 * This value is explicitly set in a configuration file and will only be
	 * <i>http</i> or <i>https</i>. When no valid value has been set,
	 * <i>http</i> is returned.
	 * @return a <b>String</b> representing the default protocol for the Portal
	 */
	public static String getDefaultProtocol()
	{
		// The value is trimmed and compared without regard to case, and its case is kept, so "
		// HTTPS " returns "HTTPS". A null value or any other string gives "http".
		String portalProtocol = Props.getProperty("portal.http.protocol");
		if (portalProtocol != null)
			portalProtocol = portalProtocol.trim();
		if (portalProtocol != null && 
			(portalProtocol.equalsIgnoreCase(HTTP) || 
			 portalProtocol.equalsIgnoreCase(HTTPS)))
		{
				return portalProtocol;
		}
		return HTTP;
	}
}
