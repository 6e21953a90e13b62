package com.garderen.portal.website.internal;

import com.ixrotia.system.SystemManager;

import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class AppContextListener implements ServletContextListener
{
	private static final String PROPERTIES_FILENAME_ATTRIBUTE = "propertiesFilename";

	/**
	 * Starts up the portal by looking for an alternative properties filename as
	 * an attribute of the servlet context and then starting initialization
	 * @param context the servlet context
	 */
	public static void startSystem(ServletContext context)
	{	
		// An attribute set under this name must be a String, or the cast throws
		// ClassCastException. When it is absent, the default file name below is used.
		String propertiesFilename = (String)context.getAttribute(PROPERTIES_FILENAME_ATTRIBUTE);
		if (propertiesFilename == null)
			propertiesFilename = "properties.txt";
	
		SystemManager.startSystemInitialization(context, propertiesFilename);
	}

	public void contextInitialized(ServletContextEvent event)
	{
		startSystem(event.getServletContext());
	}

	/**
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent event)
	{
		try
		{
			// Shutdown failures are only logged to the servlet context, so undeployment carries on
			// instead of failing in the listener.
			SystemManager.getSystemManager().shutdownSystem();
		}
		catch (InterruptedException e)
		{
			event.getServletContext().log("Could not cleanly shut down portal", e);
		}
		catch (NamingException e)
		{
			event.getServletContext().log("Could not cleanly shut down portal", e);
		}
	}

}
