package com.ixrotia.metrics;

import com.ixrotia.entity.Entity;

/**
 * Class interface for a monitor that programmers can interact with
 * This class records the user specific data to MetricsServer
 * @see com.ixrotia.metrics.proxy.UserProxy
 */
public interface UserMonitor {
    /**
     * Record the user information to MetricsServer
     * @param user the portal user
     */
    public void record(Entity user);
}
