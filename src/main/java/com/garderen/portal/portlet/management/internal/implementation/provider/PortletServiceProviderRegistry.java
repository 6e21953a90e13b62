package com.garderen.portal.portlet.management.internal.implementation.provider;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class builds and maintains a registry of all portlet service providers.
 */
public final class PortletServiceProviderRegistry {
    
    /**
     * This static member holds the one instance of the registry to be used for all
     * the registrations.
     */
    private static PortletServiceProviderRegistry instance;
    
    /**
     * This is a map of the portlet service providers registered based on the name.
     */
    private Map providerMapBasedOnName;
    
    /**
     * This is a map of the portlet management service providers registered based on the
     * PortletApplicationManager.
     */
    private Map providerMapBasedOnApplicationManager;
    
    /**
     * This is a map of the portlet management service providers registered based on the
     * PortletTypeManager.
     */
    private Map providerMapBasedOnTypeManager;
    
    /**
     * This is a map of the portlet management service providers registered based on the
     * PortletManager.
     */
    private Map providerMapBasedOnInstanceManager;

    /**
     * Log instance for logging in this class
     */
    private static final LogWrapper LOG = new LogWrapper(PortletServiceProviderRegistry.class,
            "com.garderen.portal.portlet.management.internal.implementation.provider");

    static {
        instance = null;
    }
    
    /**
     * This method returns the only instance of this class.
     * 
     * @return an instance of the registry.
     */
    static public synchronized PortletServiceProviderRegistry getInstance() {
        // Because this method is synchronized, concurrent first calls build only one registry.
        if (instance == null) {
            instance = new PortletServiceProviderRegistry();
        }
        return instance;
    }

    
    /**
     * This is the private constructor for the registry. The purpose of this call is to create and
     * register all the portlet service providers.
     */
    private PortletServiceProviderRegistry() {
        // Four maps index the same provider objects: one by name and one by each kind of SPI
        // instance. This lets a caller holding an SPI find its provider. SPI keys rely on each
        // SPI's own equals and hashCode.
        this.providerMapBasedOnName = new HashMap();
        this.providerMapBasedOnApplicationManager = new HashMap();
        this.providerMapBasedOnTypeManager = new HashMap();
        this.providerMapBasedOnInstanceManager = new HashMap();
        
        // All three providers are built in one try block. If one fails, the error is logged and
        // the providers after it are never registered, while those already put stay in the maps.
        try {
            
            // Flag order after the three SPI class names is: legacy, remote, cascade on
            // application delete, cascade on type delete, markup caching, import/export, portlet
            // applications, contextual interaction, duplication.
            PortletServiceProviderImpl psp = null;
                            
            // Create the JSR portlet service provider to manage Portlet Applications, Portlet Types and Portlets.
            psp = new PortletServiceProviderImpl("JSR",
                                                 "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationManagerSpiImpl",
                                                 "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletTypeManagerSpiImpl",
                                                 "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletManagerSpiImpl",
                                                 false,
                                                 false,
                                                 true,
                                                 true,
                                                 true,
                                                 true,
                                                 true,
                                                 true,
                                                 true);
            this.providerMapBasedOnName.put("JSR", psp);
            // JSR is the only provider built with supportsPortletApplications true, so it is the
            // only one with an application manager to index here.
            this.providerMapBasedOnApplicationManager.put(psp.getPortletApplicationManagerSpi(), psp);
            this.providerMapBasedOnTypeManager.put(psp.getPortletTypeManagerSpi(), psp);
            this.providerMapBasedOnInstanceManager.put(psp.getPortletManagerSpi(), psp);

            // PORTALBEAN is a legacy provider. A null application SPI name is accepted here
            // because supportsPortletApplications is false.
            psp = new PortletServiceProviderImpl("PORTALBEAN",
                            null,
                            "com.garderen.portal.portlet.management.internal.implementation.provider.portalbean.PortalBeanPortletTypeManagerSpiImpl",
                            "com.garderen.portal.portlet.management.internal.implementation.provider.portalbean.PortalBeanPortletManagerSpiImpl",
                            true,
                            false,
                            true,
                            false,
                            false,
                            true,
                            false,
                            false,
                            false);
            
            this.providerMapBasedOnName.put("PORTALBEAN", psp);
            this.providerMapBasedOnTypeManager.put(psp.getPortletTypeManagerSpi(), psp);
            this.providerMapBasedOnInstanceManager.put(psp.getPortletManagerSpi(), psp);
            
            // WSRP is a remote provider. Its supportsPortletApplications flag is false, so the
            // application SPI class named here is not loaded and its application manager stays
            // null.
            psp = new PortletServiceProviderImpl("WSRP",
                                                "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationManagerSpiImpl",
                                                "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletTypeManagerSpiImpl",
                                                "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletManagerSpiImpl",
                                                false,
                                                true,
                                                true,
                                                true,
                                                true,
                                                true,
                                                false,
                                                true,
                                                false);

            // Like PORTALBEAN, WSRP is indexed only by name, type manager and portlet manager.
            this.providerMapBasedOnName.put("WSRP", psp);
            this.providerMapBasedOnTypeManager.put(psp.getPortletTypeManagerSpi(), psp);
            this.providerMapBasedOnInstanceManager.put(psp.getPortletManagerSpi(), psp);
            
        } catch (ClassNotFoundException e) {
            LOG.error(e);
        } catch (NoSuchMethodException e) {
            LOG.error(e);
        } catch (IllegalAccessException e) {
            LOG.error(e);
        } catch (InvocationTargetException e) {
            LOG.error(e);
        }
    }
    
    /**
     * This method returns a portlet service provider when the name of the provider is known.
     * 
     * @param name Name of the provider
     * @return a portlet management service provider
     */
    public PortletServiceProvider getPortletServiceProviderByName(String name)
                                                                              throws PortletResourceNotFoundException {
        
        if (name == null)
            throw new NullPointerException(
                "PortletServiceProviderRegistry.getPortletServiceProviderByName(name=NULL){}");
        
        // Names match exactly, case included: "JSR", "PORTALBEAN" or "WSRP".
        PortletServiceProvider provider = (PortletServiceProvider) providerMapBasedOnName.get(name);
        if (provider == null) {
            throw new PortletResourceNotFoundException("Cannot resolve provider by name= "
                + name);
        } else {
            return provider;
        }
    }
    
    /**
     * This method returns a PortletServiceProvider by using an instance of a portlet manager in the
     * spi package.
     * 
     * @param portletManagerSpi Instance that is to be used to look up the service provider in the
     *            registry.
     * @return a PortletServiceProvider
     */
    public PortletServiceProvider getPortletServiceProviderByManager(PortletManagerSpi portletManagerSpi)
                                                                                                        throws PortletResourceNotFoundException {
        
        if (portletManagerSpi == null)
            throw new NullPointerException(
                "PortletServiceProviderRegistry.getPortletServiceProviderByManager(portletManagerSpi==NULL){}");
        
        // The key is the exact SPI object that getInstance() returned at registration. Another
        // object of the same class matches only if its equals and hashCode say so.
        PortletServiceProvider provider = (PortletServiceProvider) providerMapBasedOnInstanceManager.get(portletManagerSpi);
        if (provider == null) {
            throw new PortletResourceNotFoundException("Cannot resolve provider by portlet manager = "
                + portletManagerSpi);
        } else {
            return provider;
        }
    }

    
    /**
     * This is the same lookup as getPortletServiceProviderByManager, but keyed by the type manager
     * SPI.
     */
    public PortletServiceProvider getPortletTypeServiceProviderByManager(PortletTypeManagerSpi portletTypeManagerSpi)
                    throws PortletResourceNotFoundException {
        
        if (portletTypeManagerSpi == null)
            throw new NullPointerException(
                "PortletServiceProviderRegistry.getPortletTypeServiceProviderByManager(portletTypeManagerSpi==NULL){}");
        
        PortletServiceProvider provider = (PortletServiceProvider) providerMapBasedOnTypeManager.get(portletTypeManagerSpi);
        if (provider == null) {
            throw new PortletResourceNotFoundException("Cannot resolve provider by portlet type manager = "
                + portletTypeManagerSpi);
        } else {
            return provider;
        }
    }

    
    /**
     * Here are the helper methods to get different types of registered implementations.
     */
    public PortletApplicationManagerSpi getPortletApplicationManager(PortletServiceProvider portletServiceProvider)
                                                                                                                   throws PortletResourceNotFoundException {
        
        if (portletServiceProvider == null)
            throw new NullPointerException(
                "PortletServiceProviderRegistry.getPortletApplicationManager(portletServiceProvider==NULL){}");
        
        // The cast requires a PortletServiceProviderImpl; any other implementation throws
        // ClassCastException. PORTALBEAN and WSRP have no application manager, so they throw
        // PortletResourceNotFoundException here.
        PortletApplicationManagerSpi portletApplicationManagerSpi = ((PortletServiceProviderImpl) portletServiceProvider).getPortletApplicationManagerSpi();
        if (portletApplicationManagerSpi == null) {
            throw new PortletResourceNotFoundException("Cannot resolve Portlet Application Manager for provider = "
                + portletServiceProvider);
        } else {
            return portletApplicationManagerSpi;
        }
    }
    
    public PortletTypeManagerSpi getPortletTypeManager(PortletServiceProvider portletServiceProvider)
                                                                                                     throws PortletResourceNotFoundException {
        
        if (portletServiceProvider == null)
            throw new NullPointerException(
                "PortletServiceProviderRegistry.getPortletTypeManager(portletServiceProvider==NULL){}");
        
        // The type manager is set for every registered provider, so the not-found branch is
        // reached only if getInstance() returned null.
        PortletTypeManagerSpi portletTypeManagerSpi = ((PortletServiceProviderImpl) portletServiceProvider).getPortletTypeManagerSpi();
        if (portletTypeManagerSpi == null) {
            throw new PortletResourceNotFoundException("Cannot resolve Portlet Type Manager for provider = "
                + portletServiceProvider);
        } else {
            return portletTypeManagerSpi;
        }
        
    }
    
    public PortletManagerSpi getPortletManager(PortletServiceProvider portletServiceProvider)
                                                                                             throws PortletResourceNotFoundException {
        
        if (portletServiceProvider == null)
            throw new NullPointerException(
                "PortletServiceProviderRegistry.getPortletManager(portletServiceProvider==NULL){}");
        
        // As with the type manager, the not-found branch is reached only if getInstance() returned
        // null.
        PortletManagerSpi portletManagerSpi = ((PortletServiceProviderImpl) portletServiceProvider).getPortletManagerSpi();
        if (portletManagerSpi == null) {
            throw new PortletResourceNotFoundException("Cannot resolve Portlet Manager for provider = "
                + portletServiceProvider);
        } else {
            return portletManagerSpi;
        }
    }
    
    /**
     * This method returns the set of all the portlet service providers registered.
     * 
     * @return a set of all the portlet service providers
     */
    public Set getAllPortletServiceProviders() {
        
        // A new set is built on each call, so changing it does not alter the registry. Its
        // elements are the registry's own provider objects.
        Set providers = new HashSet();
        
        Set entrySet = this.providerMapBasedOnName.entrySet();
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object entryValue = entry.getValue();
            if (entryValue != null) {
                providers.add(entryValue);
            }
        }
        
        return providers;
    }
    
}
