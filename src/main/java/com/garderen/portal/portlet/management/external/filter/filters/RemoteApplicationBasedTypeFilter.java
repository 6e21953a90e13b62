/*
 * Keeps portlet types that belong to one remote application. The constructor walks all of the
 * application's type SPIs and records their IDs. accept unwraps a StandardPortletType to its SPI
 * and, when that SPI is a WSRP one, checks whether its ID is among the recorded IDs. Any other
 * kind of type is rejected.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.filter.PortletTypeFilter;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletTypeSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletType;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoteApplicationBasedTypeFilter implements PortletTypeFilter {
    private ArrayList list = null;

    /**
     * LOG is built the same way as in the other filters: the class is loaded by name once and kept
     * in cachedClass.
     */
    private static final LogWrapper LOG = new LogWrapper(
            (RemoteApplicationBasedTypeFilter.cachedClass == null) ? (RemoteApplicationBasedTypeFilter.cachedClass = RemoteApplicationBasedTypeFilter.loadClass("com.garderen.portal.portlet.management.external.filter.filters.RemoteApplicationBasedTypeFilter"))
                    : RemoteApplicationBasedTypeFilter.cachedClass,
            "com.garderen.portal.portlet.management.external.filter.filters");

    public RemoteApplicationBasedTypeFilter(WsrpPortletApplicationSpiImpl app) {
        // Every item this iterator yields must be a WsrpPortletTypeSpiImpl, otherwise the cast
        // below throws ClassCastException.
        Iterator typesItr = app.getPortletTypes(Integer.MAX_VALUE);

        list = new ArrayList();
        while (typesItr.hasNext()) {
            WsrpPortletTypeSpiImpl typeSpi = (WsrpPortletTypeSpiImpl) typesItr
                    .next();

            // IDs are stored rather than SPI objects, so matching in accept relies on equals of
            // the IDs.
            list.add(typeSpi.getID());
        }
    }

    /**
     * @see PortletTypeFilter#accept(PortletType)
     */
    public boolean accept(PortletType portletType) {
        if (portletType == null) {
            return false;
        }

        // Types that are not a StandardPortletType, or whose SPI is not a WsrpPortletTypeSpiImpl,
        // fall through to false.
        if (portletType instanceof StandardPortletType) {
            StandardPortletType spt = (StandardPortletType) portletType;
            PortletTypeSpi typeSpi = spt.getPortletTypeSpi();
            if (typeSpi instanceof WsrpPortletTypeSpiImpl) {
                WsrpPortletTypeSpiImpl spi = (WsrpPortletTypeSpiImpl) typeSpi;
                if (this.list.contains(spi.getID())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads the named class, turning a missing class into a
     * NoClassDefFoundError.
     * 
     * @param className
     * @return the loaded class
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {

            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class cachedClass;
}
