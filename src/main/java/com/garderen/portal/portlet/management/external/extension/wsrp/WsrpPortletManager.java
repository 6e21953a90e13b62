package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.extension.wsrp.WsrpPortletImpl;
import com.garderen.portal.portlet.management.internal.implementation.extension.wsrp.WsrpPortletTypeImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;

/**
 * <p/> A manager that will return WSRP specific wrappers around the Portal-side Portlet and PortletType entities.
 *
 */
public class WsrpPortletManager {

    private static final LogWrapper LOG;
    public static final PortletServiceProvider PROVIDER;

    private static WsrpPortletManager instance;
    static Class wsrpPortletManagerClass;    // deliberately not initialized

    static {
        // wsrpPortletManagerClass has no initializer, so it is still null here and loadClass
        // always runs, loading this same class by name.
        LOG = new LogWrapper( wsrpPortletManagerClass == null
                        ? (wsrpPortletManagerClass = loadClass("com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletManager"))
                        : wsrpPortletManagerClass, "com.garderen.portal.portlet.management.external.extension.wsrp" );
        // PROVIDER must be assigned after LOG, because initialize() logs through LOG on failure
        // and LOG would still be null otherwise.
        PROVIDER = initialize();
    }

    /**
     * Get the instance of the singleton.
     *
     * @return A WsrpPortletManager instance.
     */
    public static synchronized WsrpPortletManager getInstance() {
        // Synchronized so concurrent first calls create one instance. The instance has no fields;
        // wrappers are created per call.
        return instance == null ? instance = new WsrpPortletManager() : instance;
    }

    /**
     * Retrieve a Portlet instance that is used for the WSRP domain. If a Portlet instance is used that is not sourced by the WSRP service
     * provider, an exception is raised.
     * <p/> This method must not check for persistent entries in the database as the Portlet instance is an own concept issued by the Portlet
     * Manager API.
     *
     * @param portlet The Portlet instance to be wrapped.
     * @throws NullPointerException     if the given portlet is null.
     * @throws IllegalArgumentException If the given Portlet instance is not sourced by the WSRP service provider
     * @return The requested Portlet instance. Guaranteed to be not null.
     */
    public WsrpPortlet getPortlet(Portlet portlet) {
        if (portlet == null) {
            throw new NullPointerException("WsrpPortletManager.getPortletByID(portlet=NULL)");
        }
        boolean isWsrpProvider = isWsrpPortlet( portlet );
        if (!isWsrpProvider) {
            throw new IllegalArgumentException("WsrpPortletManager.getPortlet(portlet is not a WSRP Portlet){}");
        }
        // Every WSRP-sourced Portlet must implement PortletInternal, or this cast throws
        // ClassCastException.
        PortletSpi portletSpi = ((PortletInternal) portlet).getPortletSpi();
        // A missing SPI is reported as NullPointerException, the same type as a null argument.
        if(portletSpi == null) {
            throw new NullPointerException("WsrpPortletManagerSpi.getPortletByID(portletSpi=NULL)");
        }
        // A new wrapper is returned on every call, so two calls for one Portlet give distinct
        // objects.
        return new WsrpPortletImpl(portlet);
    }

    /**
     * Determines whether the given Portlet is sourced by the WSRP provider.
     *
     * @param portlet the Portlet to check
     * @return true if the Portlet's service provider is the WSRP provider
     */
    public boolean isWsrpPortlet(Portlet portlet) {
        // No null check here: a null portlet, or one with no service provider, throws
        // NullPointerException.
        PortletServiceProvider portletServiceProvider = portlet.getPortletServiceProvider();
        return portletServiceProvider.equals(PROVIDER);
    }


    /**
     * Retrieve a PortletType instance that is used for the WSRP domain. If a PortletType instance is used that is not sourced by the WSRP
     * service provider, an exception is raised.
     * <p/> This method must not check for persistent entries in the database as the PortletType instance is an own concept issued by the
     * Portlet Manager API.
     *
     * @param portletType The PortletType instance to be wrapped.
     * @throws NullPointerException     if the given portlet type is null.
     * @throws IllegalArgumentException If the given PortletType instance is not sourced by the WSRP service provider
     * @return The requested PortletType instance. Guaranteed to be not null.
     */
    public WsrpPortletType getPortletType(PortletType portletType) {
        if (portletType == null) {
            throw new NullPointerException("WsrpPortletManager.getPortletType(portletType=NULL)");
        }
        PortletServiceProvider portletServiceProvider = portletType.getPortletServiceProvider();
        // The same test as isWsrpPortlet, but unlike getPortlet no SPI check is made before
        // wrapping.
        boolean isWsrpProvider = portletServiceProvider.equals(PROVIDER);
        if (!isWsrpProvider) {
            throw new IllegalArgumentException("WsrpPortletManager.getPortletType(portletType is not a WSRP Portlet Type){}");
        }
        return new WsrpPortletTypeImpl(portletType);
    }


    /**
     * Runs once, during class initialization. A missing "WSRP" provider becomes an
     * IllegalStateException that fails class initialization, so later uses of the class fail with
     * NoClassDefFoundError.
     */
    private static PortletServiceProvider initialize() {
        try {
            PortletServiceProviderRegistry portletServiceProviderRegistry = PortletServiceProviderRegistry.getInstance();
            return portletServiceProviderRegistry.getPortletServiceProviderByName("WSRP");
        } catch (PortletResourceNotFoundException prnfex) {
            LOG.warning(prnfex);
            throw new IllegalStateException("WsrpPortletManager.initialize(). The WSRP Portlet System is in an invalid state. Could not retrieve the WSRP Provider from the Portlet Registry.");
        }
     }

    /**
     * Converts the checked ClassNotFoundException into an Error so it can be called from the
     * static initializer.
     */
    static Class loadClass(String className) {
       try {
           return Class.forName(className);
       }
       catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
       }
    }

}
