/*
 * Lazily created singleton that turns a PortletApplicationSpi into a StandardPortletApplication;
 * each call builds a new wrapper, and a null SPI makes the StandardPortletApplication constructor
 * throw NullPointerException.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationManagerInternal;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

public class StandardPortletApplicationManager implements PortletApplicationManagerInternal {

    /**
     * Synchronized so concurrent first calls create only one instance; the private constructor
     * keeps other code from making more.
     */
    public static synchronized StandardPortletApplicationManager getInstance() {
        if( singleton == null )
            singleton = new StandardPortletApplicationManager();
        return singleton;
    }

    public PortletApplication createPortletApplication(PortletApplicationSpi portletApplicationSpi) {
        return new StandardPortletApplication(portletApplicationSpi);
    }

    private static StandardPortletApplicationManager singleton = null;

    private StandardPortletApplicationManager() { }
}
