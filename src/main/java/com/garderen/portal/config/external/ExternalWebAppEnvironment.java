package com.garderen.portal.config.external;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * An environment to allow for communication from a web application
 * by external implementors.
 *
 */
public abstract class ExternalWebAppEnvironment {

	public static final String CONTEXT_URI = "com.garderen.portal.config.WebAppEnvironment";

	/**
	 * Static, so every subclass instance in this class loader shares one context. It stays null
	 * until primeEnvironment is called.
	 */
	private static ServletContext servletContext;

	public static void primeEnvironment(ServletContext app){
		servletContext = app;
	}

	/**
	 * Package-private, so only code in this package can reset the shared context.
	 */
	static void clearEnvironment() {
		servletContext = null;
	}

	public ExternalWebAppEnvironment() {
		super();
	}

	/**
	 * @return The servlet context provided by the web application
	 * using this jar.
	 */
	protected ServletContext getProvidedServletContext() {
		// Returns null before primeEnvironment and after clearEnvironment.
		return servletContext;
	}

	/**
	 * @return Method to retrieve the ServletContext.  This can be
	 * used by plugins to differentiate whether they are being ran
	 * in a Java Service, CLI or Servlet environment.
	 */
	public abstract ServletContext getServletContext();

	/**
	 * Method to retrieve the root folder where the ear deployment
	 * is located on the application server.
	 *
	 * @return A java.io.File which references the App Servers ear root directory.
	 */
	public abstract File getRootDirectory();

	/**
	 * Method to retrieve the node name of the active appserver.
	 *
	 * @return appserver node name
	 */
	public abstract String getAppServerNodeName();

	/**
	 *
	 * @return webApp specific property for "com.garderen.portal.version"
	 */
	public abstract String getWebAppPortalServerVersion();

	/**
	 * <p>Determines if the current code is running within an application server (vs running as a CLI or Service)</p>
	 *
	 * @return {@code true} if running within app server, false if running elsewhere.
	 */
	public abstract boolean isRunningInServer();
}
