package com.garderen.portal.portlet.management.internal.implementation.provider;

import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *
 * This is an immutable class that encapsulates a portlet service provider
 */
final public class PortletServiceProviderImpl implements PortletServiceProvider {
    

    
    /**
     * This is the one and only constructor for PortletServiceProviderImpl. It does not use the default constructor
     * as the PortletServiceProviderImpl is immutable.
     * 
     * @param name Name of the provider
     * @param isLegacyProvider Is this a legacy provider 
     * @param isRemoteProvider Is this a remote provider
     * @param supportsCascadeOnPortletApplicationDelete Supports cascading delete on portlet application deletes
     * @param supportsCascadeOnPortletTypeDelete Supports cascading delete on portlet type deletes
     * @param supportsMarkupCaching Supports markup caching
     * @param supportsImportExport Supports import/export of portlets, portlet types, portlet apps
     * @param supportsPortletApplications Supports Portlet applications
     * @param supportsContextualInteraction Supports contextual interaction
     * @param supportsPortletDuplication Supports portlet duplication
     * @param portletApplicationSpiName This is the portlet application manager spi name. Null is acceptable if
     * the provider does not support the creation/modification/deletion of portlet applications.
     * @param portletTypeSpiName This is the portlet type manager spi name that must be supplied. Null is considered an
     * error.
     * @param portletSpiName This is the portlet  manager spi name. Null is considered an error.
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public PortletServiceProviderImpl(String name, String portletApplicationSpiName,
                                      String portletTypeSpiName, String portletSpiName,
                                      boolean isLegacyProvider, boolean isRemoteProvider,
                                      boolean supportsCascadeOnPortletApplicationDelete,
                                      boolean supportsCascadeOnPortletTypeDelete,
                                      boolean supportsMarkupCaching,
                                      boolean supportsImportExport,
                                      boolean supportsPortletApplications,
                                      boolean supportsContextualInteraction,
                                      boolean supportsPortletDuplication)
                                                                         throws ClassNotFoundException,
                                                                                NoSuchMethodException,
                                                                                IllegalAccessException,
                                                                                InvocationTargetException {
        
        // The provider name is required because the registry uses it as the lookup key.
        if (name == null)
            throw new NullPointerException(
                "PortletServiceProviderImpl.PortletServiceProviderImpl(name=NULL,boolean,boolean,boolean,boolean){}");
        
        // The type and portlet SPI names are always required. The application SPI name is checked
        // only when supportsPortletApplications is true.
        if (portletSpiName == null || portletTypeSpiName == null)
            throw new NullPointerException(
                    "PortletServiceProviderImpl.PortletServiceProviderImpl(){} Cannot instantiate provider with a  null portlet or portlet type service provider.");
        
        this.name = name;
        this.isLegacyProvider = isLegacyProvider;
        this.isRemoteProvider = isRemoteProvider;
        this.supportsCascadeOnPortletApplicationDelete = supportsCascadeOnPortletApplicationDelete;
        this.supportsCascadeOnPortletTypeDelete = supportsCascadeOnPortletTypeDelete;
        this.supportsMarkupCaching = supportsMarkupCaching;
        this.supportsImportExport = supportsImportExport;
        this.supportsPortletApplications = supportsPortletApplications;
        this.supportsContextualInteraction = supportsContextualInteraction;
        this.supportsPortletDuplication = supportsPortletDuplication;
        

        Class clazz;
        Method method;
        
        // Instantiate the portlet application manager spi; it stays null when applications are not supported
        if (supportsPortletApplications) {
            if (portletApplicationSpiName == null)
                throw new NullPointerException(
                    "PortletServiceProviderImpl.PortletServiceProviderImpl(portletApplicationSpiName==NULL){}");
            else {
                // Each SPI class is loaded by name and must expose a public static no-argument
                // getInstance(). Invoking it with a null target calls it statically. Reflection
                // failures are not caught here and propagate to the caller.
                clazz = Class.forName(portletApplicationSpiName);
                method = clazz.getMethod("getInstance", null);
                // If getInstance() returns an object of another type, this cast throws
                // ClassCastException.
                this.portletApplicationManagerSpi = (PortletApplicationManagerSpi) method.invoke(null, null);
            }
        }
        
        // Instantiate the portlet type manager spi. This is assumed to be always present.
        clazz = Class.forName(portletTypeSpiName);
        // The type manager is loaded before the portlet manager. If the type manager fails, the
        // portlet manager class is never loaded.
        method = clazz.getMethod("getInstance", null);
        this.portletTypeManagerSpi = (PortletTypeManagerSpi) method.invoke(null, null);
        
        // Instantiate the portlet manager spi. This is assumed to be always present.
        clazz = Class.forName(portletSpiName);
        method = clazz.getMethod("getInstance", null);
        this.portletManagerSpi = (PortletManagerSpi) method.invoke(null, null);
        
    }
    
    public String getName() {
        return this.name;
    }
    
    public boolean isLegacyProvider() {
        return this.isLegacyProvider;
    }
    
    public boolean isRemoteProvider() {
        return this.isRemoteProvider;
    }
    
    /**
     * Returns the type-delete cascade flag passed to the constructor.
     */
    public boolean supportsCascadeToPortletOnPortltetTypeDelete() {
        return supportsCascadeOnPortletTypeDelete;
    }
    
    /**
     * Returns the application-delete cascade flag passed to the constructor.
     */
    public boolean supportsCascadeToPortletTypeOnPortltetApplicationDelete() {
        return supportsCascadeOnPortletApplicationDelete;
    }
    
    public boolean supportsMarkupCaching() {
        return supportsMarkupCaching;
    }
    
    public boolean supportsImportExport() {
        return supportsImportExport;
    }
    
    public boolean supportsPortletApplications() {
        return supportsPortletApplications;
    }
    
    public boolean supportsContextualInteraction() {
        return supportsContextualInteraction;
    }
    
    public boolean supportsPortletDuplication() {
        return supportsPortletDuplication;
    }
    
    /**
     * Returns null when the provider was built with supportsPortletApplications false, even if an
     * application SPI name was given.
     */
    public PortletApplicationManagerSpi getPortletApplicationManagerSpi() {
        return this.portletApplicationManagerSpi;
    }
    
    public PortletTypeManagerSpi getPortletTypeManagerSpi() {
        return this.portletTypeManagerSpi;
    }
    
    public PortletManagerSpi getPortletManagerSpi() {
        return this.portletManagerSpi;
    }
    

    /**
     * This is the name of the provider.
     */
    private final String name;

    private final boolean isLegacyProvider;

    private final boolean isRemoteProvider;
    
    private final boolean supportsCascadeOnPortletApplicationDelete;

    private final boolean supportsCascadeOnPortletTypeDelete;

    private final boolean supportsMarkupCaching;

    private final boolean supportsImportExport;

    private final boolean supportsPortletApplications;

    private final boolean supportsContextualInteraction;

    private final boolean supportsPortletDuplication;

    /**
     * This is the portlet application manager implementation supported by this provider.
     */
    private PortletApplicationManagerSpi portletApplicationManagerSpi;

    /**
     * This is the portlet type manager implementation supported by this provider.
     */
    private final PortletTypeManagerSpi portletTypeManagerSpi;

    /**
     * Set once from the getInstance() result of the class named by portletSpiName.
     */
    private final PortletManagerSpi portletManagerSpi;
    
}
