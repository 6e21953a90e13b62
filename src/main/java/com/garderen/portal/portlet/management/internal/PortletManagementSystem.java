/*
 * Starts up, configures and shuts down portlet management for the portal. Callers get the shared
 * instance by looking it up in the portal naming context under CONTEXT_URI, not by constructing
 * it. PortletFoundation.init creates the manager and registry instances. init then initializes
 * each registered service provider's managers and adds the metrics listener. Static helpers report
 * whether startup is part of an upgrade and write the category-bootstrap marker into system
 * settings.
 */
package com.garderen.portal.portlet.management.internal;

import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.garderen.portal.log.Log;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerImpl;
import com.garderen.portal.portlet.management.external.PortletApplicationManager;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletTypeManager;
import com.garderen.portal.portlet.management.external.event.PortletEventManager;
import com.garderen.portal.portlet.management.internal.implementation.metrics.MetricsPortletEventListener;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;

import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingException;

public final class PortletManagementSystem {

	/**
	 * System settings key that setBootstrap writes its message under.
	 */
	public final static String BOOTSTRAP_KEY = "portlet_category_bootstrap";

    /**
     * Name that getInstance looks up; an object of this class must be bound under it first, or
     * every lookup fails.
     */
    public final static String CONTEXT_URI = 
    	"com.garderen.portal.portlet.management.PortletManagementSystem";

    /**
     * Package-visible scope passed to every Log.info call here.
     */
    final static String LOG_SCOPE = 
    	"com.garderen.portal.portlet.management.internal";

    /**
     * Null means the system property has not been read yet; once set, supportsMarkupCaching keeps
     * it for the life of this instance.
     */
    private Boolean markupCacheEnabled = null;

    public static class PortletFoundation {
        /**
         * The getInstance calls are made only for their side effect of creating each instance; the
         * returned values are discarded.
         */
        public void init() {

            // touch each manager singleton so it gets created
            PortletCategoryManager.getInstance();
            PortletApplicationManager.getInstance();
            PortletTypeManager.getInstance();
            PortletManager.getInstance();

            PortletServiceProviderRegistry.getInstance();

            Log.info(
            	this.getClass(),
            	LOG_SCOPE,
            	"PortletManagementSystem Foundation initialized."
            );
        }
    }

    /**
     * Builds a new naming context on each call, so nothing is cached here. A NamingException
     * becomes an unchecked IllegalStateException, so callers need no checked-exception handling.
     */
    public static PortletManagementSystem getInstance() {
        try {
            // look up the shared instance in the portal naming context
            PortalInitialContext ictx = new PortalInitialContext();
            return (PortletManagementSystem) ictx.lookup(CONTEXT_URI);
        } catch (NamingException e) {
            IllegalStateException ise = new IllegalStateException(
                "PortletManagementSystem lookup failed.");
            // Keeps the naming failure as the cause so its details stay in the stack trace.
            ise.initCause(e);
            throw ise;
        }

    }

    /**
     * Example: an unset property gives false. A value of " TRUE " is trimmed and gives true, since
     * Boolean.valueOf ignores case. "yes" gives false, because only "true" parses as true. Changes
     * to the property after the first call are not seen.
     */
    public boolean supportsMarkupCaching() {
        if (markupCacheEnabled == null) {
            String markupCacheProp = System.getProperty(
                "portletmanagement.markupcache");

            markupCacheEnabled = (markupCacheProp == null)
                ? Boolean.FALSE
                : (Boolean.valueOf(markupCacheProp.trim()));
        }

        return markupCacheEnabled.booleanValue();
    }

    /**
     * For each provider, the application manager is initialized first and only if the provider
     * supports applications, then the type manager, then the portlet manager. If any initialize
     * call throws, the loop stops, later providers stay uninitialized and the metrics listener is
     * not registered.
     */
    public void init() throws PortletException {
        PortletServiceProviderRegistry psr = PortletServiceProviderRegistry
            .getInstance();
        Set providers = psr.getAllPortletServiceProviders();
        Iterator iter = providers.iterator();

        while (iter.hasNext()) {
            PortletServiceProvider psp = (PortletServiceProvider) iter.next();

            if (psp.supportsPortletApplications()) {
                psr.getPortletApplicationManager(psp).initialize();
            }

            psr.getPortletTypeManager(psp).initialize();

            psr.getPortletManager(psp).initialize();
        }

        // Registered after all providers are initialized, so render events reach the metrics
        // listener only after a full, successful init.
        PortletEventManager pem = PortletEventManager.getInstance();
        pem.addPortletEventListener("vgn.portlet.portlet-render-event",
            MetricsPortletEventListener.getInstance());
        Log.info(
        	this.getClass(),
        	LOG_SCOPE,
        	"PortletManagementSystem initialized."
       	);
    }

    /**
     * Shutdown only destroys the portlet container.
     */
    public void destroy() {
        PortletContainerImpl.getInstance().destroy();
    }

	public static boolean isUpgrading() {
		return ConversionManager.isStartingDuringUpgrade();
	}

	/**
	 * Writes a fixed completion message under BOOTSTRAP_KEY in the system settings.
	 */
	public static void setToUpgraded() throws SettingsException {
		setBootstrap("Portlet Category Bootstrap Completed");
	}
	
	/**
	 * The setting is written and then save() is called; a SettingsException from the lookup, the
	 * write or the save goes back to the caller.
	 */
	private static void setBootstrap(String msg) throws SettingsException {
		Settings s = SettingsManager.getInstance().getSystemSettings();
		s.setSetting(BOOTSTRAP_KEY, msg);
		s.save();
	}


}
