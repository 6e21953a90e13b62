package com.garderen.portal.portlet.management.external.extension.portalbean;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.implementation.extension.portalbean.PortalBeanPortletImpl;
import com.garderen.portal.portlet.management.internal.implementation.extension.portalbean.PortalBeanPortletTypeImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;

/**
 * This class is responsible for managing Portal idiosyncrasies for PortalBean portlets and portlet
 * types.<p>
 *
 */
public final class PortalBeanPortletManager {

	/**
     * Get a static instance of the <code>PortalBeanPortletManager</code>.
     * 
     * @return a static instance of the <code>PortalBeanPortletManager</code>.
     */
	public static synchronized PortalBeanPortletManager getInstance() 
	{
        // Lazy creation under the method's lock, so concurrent first calls share one instance.
        if (instance == null)
            instance = new PortalBeanPortletManager();
		
		return instance;
    } 
	
    /**
     * This method returns the given portlet as a {@link PortalBeanPortlet}.
     * 
     * This method is only valid if the Portlet is a PortalBean Portlet, as indicated by the provider.
     * 
     * @return the given Portlet as a {@link PortalBeanPortlet}.
	 * @throws IllegalArgumentException - If the given Portlet is not a PortalBean Portlet
     */
    public PortalBeanPortlet getPortlet(Portlet portlet)
	{
        if (portlet == null)
            throw new java.lang.NullPointerException(
                           "PortalBeanPortletManager.getPortletByID(portlet=NULL)");
		
		PortletServiceProvider portletServiceProvider = portlet.getPortletServiceProvider();
		// A portlet whose provider is null throws NullPointerException here rather than
		// IllegalArgumentException.
		boolean isPortalBeanProvider = portletServiceProvider.equals(PROVIDER);

		if (!(isPortalBeanProvider))
			throw new IllegalArgumentException(
				"PortalBeanPortletManager.getPortlet(portlet is not a PortalBean Portlet){}");
		
		// The portlet is wrapped without touching its SPI object. A new wrapper is built on every
		// call.
		PortalBeanPortlet portalbeanPortlet = new PortalBeanPortletImpl(portlet);
		
		return portalbeanPortlet;
    }
	
	/**
	 * This method returns the given portlet type as a <code>PortalBeanPortletType</code>.
     * 
	 * This method is only valid if the PortletType is a PortalBean PortletType, as indicated by the
	 * provider.
     * 
	 * @param portletType - the PortletType to get the PortalBean object of
	 * @return the given PortletType as a <code>PortalBeanPortletType</code>
	 */
	public PortalBeanPortletType getPortletType(PortletType portletType)
	{
		if (portletType == null)
			throw new java.lang.NullPointerException(
                           "PortalBeanPortletManager.getPortletType(portletType=NULL)");

		PortletServiceProvider portletServiceProvider = portletType.getPortletServiceProvider();
		// Providers are matched with equals against the provider looked up at class load.
		boolean isPortalBeanProvider = portletServiceProvider.equals(PROVIDER);
		
		if (!isPortalBeanProvider)
			throw new IllegalArgumentException(
				"PortalBeanPortletManager.getPortlet(portlet is not a PortalBean Portlet){}");

		PortalBeanPortletType portalbeanPortletType = new PortalBeanPortletTypeImpl(portletType);
	
		return portalbeanPortletType;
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
					"PORTALBEAN");
			
			return portletServiceProvider;
		}
		catch (PortletResourceNotFoundException prnfex)
		{
			// Logged before rethrowing because the new IllegalStateException carries no cause, so
			// the log holds the only copy of the original exception.
			LOG.warning(prnfex);
			
			throw new IllegalStateException(
				"PortalBeanPortletManager.initialize(). The PortalBean Portlet System is"+
				" in an invalid state. Could not retrieve the PortalBean Provider"+
				" from the Portlet Registry.");
		}
	}

	// **************************** Fields **************************** //

	/** Cached class object used for the log */
	static Class portalBeanPortletManagerClass;

	/** Log object; initialized before PROVIDER since initialize() uses it */
	private static final LogWrapper LOG = new LogWrapper(
			portalBeanPortletManagerClass == null ? portalBeanPortletManagerClass =
				classForName("com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager")
					: portalBeanPortletManagerClass, 
			"com.garderen.portal.portlet.management.external.extension.portalbean");

	/**
	 * Runs once, when the class is first loaded. If the registry has no "PORTALBEAN" provider, the
	 * IllegalStateException reaches callers as an ExceptionInInitializerError, and the class stays
	 * unusable afterwards.
	 */
	public final static PortletServiceProvider PROVIDER = initialize();

   private static PortalBeanPortletManager instance;

	/** Helper used to load classes */
	static Class classForName(String className)
	{
		try
		{
			// Wraps the checked exception in an Error because this runs inside a static field
			// initializer, which may not throw checked exceptions.
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
