/*
 * Management interface exposing server keys and heap readings as read-only attributes.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.metrics.agent.mbeans.MetricsTracker;

public interface ServerConfigMBean extends MetricsTracker {
   
   String getSerialNumber();
   String getServerId();
   Integer getJVMMemory();
   Integer getJVMFreeMemory();
}
