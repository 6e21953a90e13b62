package com.nortafen.hef.service;

import java.util.Properties;

/**
 *	Provides a base implementation of a ServiceI.
 */
public abstract class AbstractService implements ServiceI
{
	private Properties mProps = new Properties();


	/**
	 *	Gets the value for the SYSTEM_ID property.
	 */
	public String getSystemId()
	{
		return mProps.getProperty(SYSTEM_ID_PROPERTY_NAME);
	}


	/**
	 *	Initializes the service with the specified configuration properties.
	 */
	public void init(Properties props)
	{
		// putAll merges, so a second init adds or overwrites keys but never removes earlier ones.
		mProps.putAll(props);
	}


	/**
	 *	Returns the configuration properties
	 */
	public Properties getProperties()
	{
		// Returns the field itself, so caller changes show up in later getProperty calls.
		return mProps;
	}

	
	/**
	 *	Gets the configuration property value with the specified name.  Returns
	 *  null if the property is not set. 
	 */
	public String getProperty(String name)
	{
		return mProps.getProperty(name);
	}


	/**
	 *	Closes the service and releases any resources.
	 */
	public void close()
	{
		// no resources to release
	}

} // AbstractService
