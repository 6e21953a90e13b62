/*
 * Keeps WSRP portlets whose type belongs to one remote application, matched by UID. accept first
 * screens out nulls and portlets the WsrpPortletManager does not recognize as WSRP. It then
 * resolves the portlet's type through the manager and compares that type's application UID with
 * the stored application's UID. A persistence failure during the lookup is logged and counts as a
 * rejection.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletManager;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletType;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;

public class RemoteApplicationBasedPortletFilter implements PortletFilter {
    private WsrpPortletApplicationSpiImpl app = null;

    /**
     * The logger is built from the class loaded by name through loadClass, which is stored in
     * cachedClass the first time that field is still null.
     */
    private static final LogWrapper LOG = new LogWrapper(
            (RemoteApplicationBasedPortletFilter.cachedClass == null) ? (RemoteApplicationBasedPortletFilter.cachedClass = RemoteApplicationBasedPortletFilter.loadClass("com.garderen.portal.portlet.management.external.filter.filters.RemoteApplicationBasedPortletFilter"))
                    : RemoteApplicationBasedPortletFilter.cachedClass,
            "com.garderen.portal.portlet.management.external.filter.filters");

    /**
     * @param app
     */
    public RemoteApplicationBasedPortletFilter(WsrpPortletApplicationSpiImpl app) {
        this.app = app;
    }

    /**
     * @see PortletFilter#accept(Portlet)
     */
    public boolean accept(Portlet portlet) {
        if (portlet == null) {
            return false;
        }

        // The WSRP check comes first, so the type lookup runs only for portlets the manager
        // recognizes.
        if (!WsrpPortletManager.getInstance().isWsrpPortlet(portlet)) {
            return false;
        }

        try {
            WsrpPortletManager mgr = WsrpPortletManager.getInstance();
            WsrpPortletType wsrpPortletType = mgr.getPortletType(portlet
                    .getPortletType());
            return wsrpPortletType.getPortletApplication().getUID().equals(
                    this.app.getUID());
        } catch (PortletPersistenceException e) {
            // Lookup failures are logged with the portlet's UID and answered with false, so the
            // exception does not reach the caller.
            LOG
                    .warning(
                            "RemoteApplicationBasesdPortletFilter.accept: unable to get type info for portlet "
                                    + portlet.getUID(), e);
            return false;
        }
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
