package com.garderen.portal.naming.external.portal;

import com.garderen.portal.log.LogWrapper;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.services.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends what the naming container started: each object's shutdown method runs in the reverse of
 * the order the objects were created in; then the metrics agent, which the portlet management system
 * starts, stops its timer; then each service that a ServiceManager started (the connection pools
 * among them) is stopped, the last started first.
 */
public final class ServiceLifecycleManager {

    private static final LogWrapper LOG = new LogWrapper(ServiceLifecycleManager.class, "com.ixrotia.system");

    private static final ServiceLifecycleManager instance = new ServiceLifecycleManager();

    /** The harnesses whose service started, in start order. */
    private final List started = new ArrayList();

    private ServiceLifecycleManager() {
    }

    public static ServiceLifecycleManager getInstance() {
        return instance;
    }

    /** Called by a service harness once its service has started. */
    public synchronized void serviceStarted(ServiceManager.ServiceHarness harness) {
        started.add(harness);
    }

    public void shutdown() {
        PortalContextSource source = ContextSourceFactory.getPortalContextSource();
        if (source != null) {
            source.shutdown();
        }
        MetricsAgent.shutdown();
        List harnesses;
        synchronized (this) {
            harnesses = new ArrayList(started);
            started.clear();
        }
        for (int i = harnesses.size() - 1; i >= 0; i--) {
            ServiceManager.ServiceHarness harness = (ServiceManager.ServiceHarness) harnesses.get(i);
            try {
                harness.stop();
            } catch (RuntimeException e) {
                LOG.error("[ServiceLifecycleManager] Stopping service " + harness.getServiceID() + " failed.", e);
            }
        }
        LOG.info("[ServiceLifecycleManager] Shutdown completed: " + harnesses.size() + " service(s) stopped.");
    }
}
