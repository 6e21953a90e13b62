package com.ixrotia.metrics.agent.mbeans;

import com.ixrotia.metrics.CustomMonitor;

/**
 * Describes the extended MBean support for custom metrics.
 */

public interface CustomMBean extends MetricsUsageTracker, CustomMonitor {
}
