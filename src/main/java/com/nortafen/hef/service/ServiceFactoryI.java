/*
 * Builds a service of a given class, initialised with the given properties.
 */
package com.nortafen.hef.service;

import java.util.Properties;

public interface ServiceFactoryI
{

	public ServiceI createService(Class serviceClass, Properties properties)
	  throws ServiceUnavailableException;
}
