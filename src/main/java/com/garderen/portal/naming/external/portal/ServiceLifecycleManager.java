package com.garderen.portal.naming.external.portal;

/**
 * Ends what the naming container started: each object's shutdown method runs in the reverse of
 * the order the objects were created in.
 */
public final class ServiceLifecycleManager {

    private static final ServiceLifecycleManager instance = new ServiceLifecycleManager();

    private ServiceLifecycleManager() {
    }

    public static ServiceLifecycleManager getInstance() {
        return instance;
    }

    public void shutdown() {
        PortalContextSource source = ContextSourceFactory.getPortalContextSource();
        if (source != null) {
            source.shutdown();
        }
    }
}
