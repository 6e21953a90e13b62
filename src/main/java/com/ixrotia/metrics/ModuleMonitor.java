package com.ixrotia.metrics;

import com.ixrotia.portalbeans.PortalBeanView;

/**
 * Class interface for a monitor that programmers can interact with.
 * This class records a module usage to MetricsServer
 * @see com.ixrotia.metrics.proxy.ModuleProxy
 */
public interface ModuleMonitor {
    /**
     * Record the module usage to metrics server
     * @param bean is the instance of the module
     */
    public void record(PortalBeanView bean);
}
