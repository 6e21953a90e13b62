package com.garderen.portal.config;

import java.util.Properties;

/**
 * The portal's configuration: the properties of the JVM, system/portalserver.properties and the
 * custom properties file (config/properties.txt), served under CONTEXT_URI.
 */
public interface PortalSystem {

	public static final String CONTEXT_URI = "com.garderen.portal.config.PortalSystem";

	/**
	 * @return the portal's properties, read-only.
	 */
	Properties getProperties();
}
