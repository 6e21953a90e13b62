package com.garderen.portal.portlet.management.external.extension.jsr;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

/**
 * This utility class provides lookup methods for JSR portlet applications.
 */
public class JsrPortletApplicationManager {

    /**
     * @return - the singleton instance of this class.
     */
    public synchronized static JsrPortletApplicationManager getInstance() {
        // Created lazily under the method's lock, so only one instance is ever built.
        if (instance == null) {
            instance = new JsrPortletApplicationManager();
        }

        return instance;
    }

    /**
     * This method takes the JSR Portlet Application context root for the given Portlet Application, 
     * and returns the corresponding PortletApplication External object.
     * 
     * @param context - the context root of the JSR Portlet Application
     * @return PortletApplication - the wrapped Portlet Application object corresponding to the given context root. 
     */
    public PortletApplication getJsrPortletApplicationByContext(String context)
        throws PortletResourceNotFoundException {
        // Rejected up front so the exception names this method rather than an internal lookup.
        if (context == null) {
            throw new java.lang.NullPointerException(
                "JsrPortletApplicationManager::getJsrPortletApplicationByContext(String==NULL)");
        }

        PortletApplication applicationToReturn = null;

        JsrPortletApplicationManagerSpiImpl jsrPortletApplicationManagerSpi = JsrPortletApplicationManagerSpiImpl.getInstance();
        // The context root is used directly as the application name for the JSR lookup. The
        // declared PortletResourceNotFoundException can only come from these internal calls.
        PortletApplicationSpi portletApplicationSpi = jsrPortletApplicationManagerSpi.getPortletApplicationByName(context);

        PortletApplicationManagerInternal portletApplicationManagerInternal =
            PortletManagementAPI.getInstance().getPortletApplicationImplementation();
        // Wraps the internal SPI object in the external PortletApplication type, so callers never
        // receive the SPI object.
        applicationToReturn = portletApplicationManagerInternal.createPortletApplication(portletApplicationSpi);

        return applicationToReturn;
    }

    private static JsrPortletApplicationManager instance;
}
