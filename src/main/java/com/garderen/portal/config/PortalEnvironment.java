package com.garderen.portal.config;

import java.io.File;

/**
 * The portal's installation on disk, served under CONTEXT_URI.
 */
public interface PortalEnvironment {

	public static final String CONTEXT_URI = "com.garderen.portal.config.PortalEnvironment";

	/**
	 * @return the installation directory named by the com.garderen.portal.installdir.path
	 * property.
	 */
	File getInstallDir();
}
