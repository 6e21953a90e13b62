package com.garderen.portal.config.external;

import com.garderen.portal.config.PortalSystem;

import java.io.File;

/**
 * This extension of the <code>com.garderen.portal.config.PortalSystem</code>
 * API is to be used by code which is considered 'outside'
 * of the com.garderen.portal code-base (i.e. code found in
 * plugins, Web Application projects and other customizations).
 *
 */
public interface ExternalPortalSystem extends PortalSystem {

	/**
	 * The name of the default custom property file.
	 */
	public static final String DEFAULT_PROPERTIES_FILENAME = "properties.txt";

	/**
	 * The name of the system property used to provide a custom
	 * filename.
	 */
	public static final String CUSTOM_FILE_PROP = "com.garderen.portal.config.custom";

	/**
	 * Method used by external code to obtain a reference to the custom
	 * properties file.
	 *
	 * @return File A reference to the custom property file.
	 */
	public File getCustomPropertyFile();

	/**
	 * Determines if the default name of the property file is being used
	 */
	boolean isDefaultCustomPropertyFileInUse();

	/**
	 * Set the property specified by <code>key</code> with
	 * the value <code>value</code> within the custom
	 * properties file and all in-memory caches.
	 *
	 * @param key The property key to be set.
	 * @param value The value to store for the identified key.
	 */
	void setProperty(String key, String value);
}
