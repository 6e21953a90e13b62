package com.nortafen.hef.service;

import java.util.Properties;

/**
 *  Methods required to support Services
 *
 */
public interface ServiceI
{
	/**
	 * Key whose value AbstractService.getSystemId returns from the configuration properties.
	 */
	public static final String SYSTEM_ID_PROPERTY_NAME = "SYSTEM_ID";


	/**
	 *	Gets the name of the interface that the Service implements.
	 */
	public String getServiceName();


	/**
	 *	Gets the value for the SYSTEM_ID property.
	 */
	public String getSystemId();


	/**
	 *	Initializes the service with the specified configuration properties.
	 */
	public void init(Properties props);


	/**
	 *	Returns the configuration properties
	 */
	public Properties getProperties();


	/**
	 *	Gets the configuration property value with the specified name.  Returns
	 *  null if the property is not set.
	 */
	public String getProperty(String name);


	/**
	 *	Closes the service and releases any resources.
	 */
	public void close();

}
