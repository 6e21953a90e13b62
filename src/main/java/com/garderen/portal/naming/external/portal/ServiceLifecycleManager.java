package com.garderen.portal.naming.external.portal;

import com.ixrotia.metrics.agent.MetricsAgent;

/**
 * Ends what the naming container started: each object's shutdown method runs in the reverse of
 * the order the objects were created in; then the metrics agent, which the portlet management system
 * starts, stops its timer.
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
        MetricsAgent.shutdown();
    }
}
