package com.garderen.portal.portlet.management.external.extension.jsr;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.extension.jsr.JsrPortletImpl;
import com.garderen.portal.portlet.management.internal.implementation.extension.jsr.JsrPortletTypeImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;

/**
 * 
 * This class is responsible for managing Portal idiosyncrasies for JSR portlets and portlet types.
 * 
 */
public final class JsrPortletManager
{
	/**
     * Get a static instance of the <code>JsrPortletManager</code>.
     * 
     * @return a static instance of the <code>JsrPortletManager</code>.
     */
	public static synchronized JsrPortletManager getInstance() 
	{
        if (instance == null)
            instance = new JsrPortletManager();
		
		return instance;
    } 
	
    /**
     * This method returns the given portlet as a {@link JsrPortlet}.
     * 
     * This method is only valid if the Portlet is a JSR Portlet, as indicated by the provider.
     * 
     * @return the given Portlet as a {@link JsrPortlet}.
	 * @throws IllegalArgumentException - If the given Portlet is not a JSR Portlet
     */
    public JsrPortlet getPortlet(Portlet portlet)
	{
        if (portlet == null)
            throw new java.lang.NullPointerException(
                           "JsrPortletManager.getPortletByID(portlet=NULL)");
		
		PortletServiceProvider portletServiceProvider = portlet.getPortletServiceProvider();
		// A portlet whose provider is null fails here with a NullPointerException, not the
		// IllegalArgumentException below.
		boolean isJsrProvider = portletServiceProvider.equals(PROVIDER);

		if (!(isJsrProvider))
			throw new IllegalArgumentException(
				"JsrPortletManager.getPortlet(portlet is not a Jsr Portlet){}");
		
		// The cast assumes every JSR Portlet is a PortletInternal. Any other implementation throws
		// ClassCastException.
		PortletSpi portletSpi = ((PortletInternal) portlet).getPortletSpi();
		
		if (portletSpi == null)
			throw new java.lang.NullPointerException(
						   "JsrPortletManagerSpi.getPortletByID(portletSpi=NULL)");
		        
		// Nothing is cached, so each call returns a new wrapper around the same portlet.
		JsrPortlet jsrPortlet = new JsrPortletImpl(portlet);
		
		return jsrPortlet;
    }
	
	/**
	 * This method returns the given portlet type as a <code>JsrPortletType</code>.
     * 
	 * This method is only valid if the PortletType is a JSR PortletType, as indicated by the
	 * provider.
     * 
	 * @param portletType - the PortletType to get the JSR object of
	 * @return the given PortletType as a <code>JsrPortletType</code>
	 */
	public JsrPortletType getPortletType(PortletType portletType)
	{
		if (portletType == null)
			throw new java.lang.NullPointerException(
                           "JsrPortletManager.getPortletType(portletType=NULL)");

		PortletServiceProvider portletServiceProvider = portletType.getPortletServiceProvider();
		// Providers are compared with equals against the provider resolved at class load, not by
		// name.
		boolean isJsrProvider = portletServiceProvider.equals(PROVIDER);
		
		if (!isJsrProvider)
			throw new IllegalArgumentException(
				"JsrPortletManager.getPortletType(portletType is not a Jsr Portlet Type){}");

		JsrPortletType jsrPortletType = new JsrPortletTypeImpl(portletType);
	
		return jsrPortletType;
	}

    // ******************** Internal Methods ****************************** //
	
    private static PortletServiceProvider initialize()
	{
		try
		{
			PortletServiceProviderRegistry portletServiceProviderRegistry =
				PortletServiceProviderRegistry.getInstance();
			
			PortletServiceProvider portletServiceProvider =
				portletServiceProviderRegistry.getPortletServiceProviderByName(
					"JSR");
			
			return portletServiceProvider;
		}
		catch (PortletResourceNotFoundException prnfex)
		{
			// Logged before rethrowing because the new IllegalStateException carries no cause, so
			// the log is the only record of the original exception.
			LOG.warning(prnfex);
			
			throw new IllegalStateException(
				"JsrPortletManager.initialize(). The Jsr Portlet System is"+
				" in an invalid state. Could not retrieve the Jsr Provider"+
				" from the Portlet Registry.");
		}
	}

	// **************************** Fields **************************** //

	/** Cached class object used for the log */
	static Class jsrPortletManagerClass;

	/** Log object; initialized before PROVIDER since initialize() uses it */
	private static final LogWrapper LOG = new LogWrapper(
			jsrPortletManagerClass == null ? jsrPortletManagerClass =
				classForName("com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletManager")
					: jsrPortletManagerClass, 
			"com.garderen.portal.portlet.management.external.extension.jsr");

	/**
	 * Runs once, when the class is first loaded. If the registry has no "JSR" provider, the
	 * IllegalStateException reaches callers as an ExceptionInInitializerError, and the class stays
	 * unusable for the rest of the JVM's life.
	 */
	public final static PortletServiceProvider PROVIDER = initialize();

   private static JsrPortletManager instance;

	/** Helper used to load classes */
	static Class classForName(String className)
	{
		try
		{
			// Turns the checked exception into an Error because this is called from a static field
			// initializer, which cannot throw checked exceptions.
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
