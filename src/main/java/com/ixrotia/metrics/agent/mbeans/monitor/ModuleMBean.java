/*
 * Management view of module tracking: usage tracking plus the raw counter map and three status
 * maps keyed by module id.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.common.internal.TripleMap;
import com.ixrotia.metrics.ModuleMonitor;
import com.ixrotia.metrics.agent.mbeans.MetricsUsageTracker;

import java.util.Map;

public interface ModuleMBean extends MetricsUsageTracker, ModuleMonitor {

	public TripleMap getModuleUsages();

	public Map getRequiredStatuses();
	public Map getDefaultLayoutStatuses();
	public Map getInstalledUsers();
  
}
