package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.internal.implementation.extension.wsrp.WsrpPortletApplicationManagerImpl;

/**
 * A factory that returns WSRP aware manager classes for applications and portlets. Internally, this factory will instantiate an implementation
 * class for the WSRP manager and return that instance.
 * <p/> This factory is implemented as a singleton object.
 *
 */
public class WsrpPortletApplicationManagerFactory {

    private static final WsrpPortletApplicationManagerFactory SINGLETON_INSTANCE = new WsrpPortletApplicationManagerFactory();
    /**
     * Created eagerly during class initialization, so a failure constructing the implementation
     * surfaces as ExceptionInInitializerError on first use. Every caller shares this one manager.
     */
    private static final WsrpPortletApplicationManager SINGLETON_WSRP_APPLICATION_MANAGER = new WsrpPortletApplicationManagerImpl();


    /**
     * Private so getInstance is the only way to obtain the factory.
     */
    private WsrpPortletApplicationManagerFactory() {
    }


    public static WsrpPortletApplicationManagerFactory getInstance() {

        return SINGLETON_INSTANCE;
    }

    public WsrpPortletApplicationManager getWsrpPortletApplicationManager(){

        return SINGLETON_WSRP_APPLICATION_MANAGER;
    }

}
