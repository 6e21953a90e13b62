package com.nortafen.hef.service;

import java.util.Properties;

/**
 * Default implementation for ServiceFactoryI used by the ServiceProvider.
 */
public class ServiceDefaultFactory implements ServiceFactoryI
{
	public ServiceI createService(Class serviceClass, Properties properties)
	  throws ServiceUnavailableException
	{
		ServiceI service = null;
		
		try
		{
			// Requires a public no-argument constructor; any failure here or in init, including a
			// bad cast, becomes ServiceUnavailableException.
			service = (ServiceI)serviceClass.newInstance();
			service.init(properties);
		}
		catch (Exception e)
		{
			// exception chaining used to throw suitable service exception
			throw new ServiceUnavailableException(new StringBuffer().append("Could not create service '").append(serviceClass.getName()).append("'.").toString(), e);
		}
		return service;
	}
}
