/*
 * The management view exposing the unique-user count, along with usage tracking and user
 * monitoring.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.metrics.UserMonitor;
import com.ixrotia.metrics.agent.mbeans.MetricsUsageTracker;

public interface UserMBean extends MetricsUsageTracker, UserMonitor {

	// interface methods
	public Integer getUsers();
}
