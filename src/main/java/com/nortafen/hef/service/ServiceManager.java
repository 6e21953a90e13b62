/*
 * Builds, once per class load, a registry of service providers from XML files in the services
 * subdirectory of the directory named by the horizonwp.config system property. Each provider is
 * stored by systemId and one is kept as the default. Callers use getInstance and create services
 * for a systemId or for the default provider, and failures come back as ServiceException.
 */
package com.nortafen.hef.service;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceManager
{
	private static String SERVICES_CONFIG_DIR_NAME = "services";

	/**
	 * Built during class initialization; SERVICES_CONFIG_DIR_NAME is declared above, so it already
	 * holds its value when the constructor reads it.
	 */
	private static ServiceManager mInstance = new ServiceManager();
	protected Logger mLogger = Logger.getLogger(ServiceManager.class.getName());

	/**
	 * Keys are systemIds, so a provider whose systemId is already present replaces the earlier
	 * entry.
	 */
	private HashMap mServiceProviderMap = new HashMap();
	private ServiceProvider mDefaultServiceProvider;

	public static final String PORTAL_SYSTEM_ID = "portal";


	private ServiceManager()
	{
		// Read all ServiceProvider config files from the services config
		// directory.
		String configDirName = System.getProperty("horizonwp.config");
		// Without the property, or without the services directory, the constructor returns early
		// and leaves no providers and no default.
		if (configDirName == null)
		{
			mLogger.warning(
			  "Not initialized.  Property horizonwp.config is not set.");
			return;
		}
		File servicesDir = new File(configDirName, SERVICES_CONFIG_DIR_NAME);
		if (!servicesDir.isDirectory())
		{
			mLogger.warning(
			  new StringBuffer("Not initialized.  Services config directory not found: ")
			    .append(configDirName)
			    .append(File.separatorChar)
			    .append(SERVICES_CONFIG_DIR_NAME)
			    .toString());
			return;
		}
		init(servicesDir);
	}


	public static ServiceManager getInstance()
	{
		return mInstance;
	}


	protected void init(File configDir)
	{
		File[] files = configDir.listFiles();
		// Only names ending in .xml are read, and those starting with example_ are skipped, so
		// example_portal.xml is ignored while portal.xml is loaded.
		for (int i = 0; i < files.length; i++)
		{
			// skip over configuration files that start with "example_"
			if (files[i].getName().endsWith(".xml") &&
			  !files[i].getName().startsWith("example_"))
			{
				mLogger.config(
				  new StringBuffer("Reading config file: ")
				    .append(files[i].getName())
				    .toString());
				try
				{
					ServiceProvider sp = new ServiceProvider(files[i]);
					if (sp != null && sp.getName() != null)
						addServiceProvider(sp);
					else
					{
						String msg = new StringBuffer(
						  "ServiceProvider not created for config file: ")
						  .append(files[i].getName()).append(". ")
						  .append("It is not a valid ServiceProvider config file.").toString();
						mLogger.warning(msg);
					}
				}
				catch (Exception e)
				{
					// An exception from one file is logged and the loop goes on, so one bad file
					// does not stop the others from loading.
					mLogger.log(Level.SEVERE, "Exception initializing ServiceManager.", e);
				}
			}
		}
		// The first successful add always sets the default, so it is still null here only when no
		// provider was registered.
		if (getDefaultServiceProvider() == null)
		{
			mLogger.warning("No service providers have been configured.");
		}
	}


	/**
	 *	Adds a service provider to the list of service providers.  The
	 *  default service provider will be set if one has not already been set or
	 *  the existing default service provider is the PortalServiceProvider.
	 */
	public void addServiceProvider(ServiceProvider sp)
	{
		mServiceProviderMap.put(sp.getSystemId(), sp);
		// Example: adding providers with systemIds portal, a and b in that order makes portal and
		// then a the default, and b leaves a in place; the order comes from listFiles, which
		// guarantees none.
		if (getDefaultServiceProvider() == null ||
		  getDefaultServiceProvider().getSystemId().equals(PORTAL_SYSTEM_ID))
			setDefaultServiceProvider(sp);
		mLogger.config(
		  new StringBuffer("Added service provider '")
		    .append(sp.getName())
		    .append("' with systemId '").append(sp.getSystemId())
		    .append("' and properties ").append(sp.getProperties())
		    .toString());
	}


	public void setDefaultServiceProvider(ServiceProvider sp)
	{
		// Only a provider whose systemId is already a map key is accepted; otherwise the default
		// stays unchanged and a severe message is logged.
		if (mServiceProviderMap.containsKey(sp.getSystemId()))
		{
			mDefaultServiceProvider = sp;
			mLogger.config(
			  new StringBuffer("Set default service provider to ")
			    .append(sp.getName())
			    .toString());
		}
		else
		{
			mLogger.severe(
			  new StringBuffer("Could not set default service provider. Invalid service provider '")
			    .append(sp.getName())
			    .append("'")
			    .toString());
		}
	}


	public ServiceProvider getServiceProvider(String systemId)
	{
		return (ServiceProvider)mServiceProviderMap.get(systemId);
	}


	public ServiceProvider getDefaultServiceProvider()
	{
		return mDefaultServiceProvider;
	}


	public Iterator getServiceProviders()
	{
		return mServiceProviderMap.values().iterator();
	}


	/**
	 *	Creates a service of the specified class for the specified system ID.
	 */
	public ServiceI createService(Class serviceClass, String systemId)
	  throws ServiceException
	{
		mLogger.fine(
		  new StringBuffer("Creating service ")
		    .append(serviceClass.getName())
		    .append(" for systemId ")
		    .append(systemId)
		    .toString());

		ServiceProvider sp = null;
		ServiceI service = null;
		try
		{
			sp = getServiceProvider(systemId);
			// An unknown systemId leaves sp null, so this call throws NullPointerException, and
			// the catch adds the not-found note; every failure is rethrown with the original
			// exception as cause.
			service = sp.createService(serviceClass);
			return service;
		}
		catch (Exception e)
		{
			String msg = new StringBuffer("Failed to create service for Class ")
			  .append(serviceClass.getName())
			  .append(" for systemId ")
			  .append(systemId)
			  .toString();
			if (sp == null)
			{
				msg = new StringBuffer(msg)
				  .append("  ServiceProvider not found for the specified systemId.")
				  .toString();
			}
			throw new ServiceException(msg, e);
		}
	}


	/**
	 *	Creates a service of the specified class for the default service
	 *	provider.
	 */
	public ServiceI createService(Class serviceClass)
	  throws ServiceException
	{
		mLogger.fine(
		  new StringBuffer("Creating service ")
		    .append(serviceClass.getName())
		    .append(" using the default service provider")
		    .toString());

		ServiceProvider sp = null;
		ServiceI service = null;
		try
		{
			sp = getDefaultServiceProvider();
			// With no default provider, as after an early return in the constructor, this throws
			// and the catch adds the no-default note.
			service = sp.createService(serviceClass);
			return service;
		}
		catch (Exception e)
		{
			String msg = new StringBuffer("Failed to create service for Class ")
			  .append(serviceClass.getName())
			  .toString();
			if (sp == null)
			{
				msg = new StringBuffer(msg)
				  .append("  There is no default service provider.")
				  .toString();
			}
			throw new ServiceException(msg, e);
		}
	}

}
