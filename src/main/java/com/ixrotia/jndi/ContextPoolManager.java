/*
 * Looks up ContextPool services from the ServiceManager kept under the contextpool code, either
 * the default one or one chosen by id; the private constructor leaves only the static methods.
 */
package com.ixrotia.jndi;

import com.ixrotia.services.ServiceManager;

/**
 * Entry point for the Pool API.
 * Grabs a default ContextPool.
 */
public class ContextPoolManager {

    public final static String CONTEXT_POOL_SERVICE_CODE = "contextpool";


    private ContextPoolManager() {}


    /**
     * Retrieves the default Service
     */
    public static ContextPool getDefaultPool() {
        ServiceManager serviceManager = null;
        serviceManager = ServiceManager.getServiceManager(CONTEXT_POOL_SERVICE_CODE);
        return (ContextPool)serviceManager.getDefaultService();
    }

    public static ContextPool getPool(String serviceId) {
        ServiceManager serviceManager = null;
        serviceManager = ServiceManager.getServiceManager(CONTEXT_POOL_SERVICE_CODE);
        // A registered service of another type fails this cast with a ClassCastException.
        return (ContextPool)serviceManager.getService(serviceId);
    }

}
