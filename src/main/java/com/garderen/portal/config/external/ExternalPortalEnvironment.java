package com.garderen.portal.config.external;

import com.garderen.portal.config.PortalEnvironment;

import java.io.File;

/**
 * This extension of the <code>com.garderen.portal.config.PortalEnvironment</code>
 * API is to be used by code which is considered 'outside'
 * of the com.garderen.portal code-base (i.e. code found in
 * plugins, Web Application projects and other customizations).
 *
 */
public interface ExternalPortalEnvironment extends PortalEnvironment {

	/**
	 * Obtain a reference to the bootstrap directory.
	 * This interface is used by independant code-bases
	 *
	 * @return A File reference to the bootstrap directory.
	 */
	public File getBootstrapDir();

	/**
	 * Obtain a reference to the system directory.
	 * This interface is used by independant code-bases
	 *
	 * @return A File reference to the system directory.
	 */
	public File getSystemDir();

	/**
	 * Obtain a reference to the config directory.
	 * This interface is used by independant code-bases
	 *
	 * @return A File reference to the config directory.
	 */
	public File getConfigDir();
}
