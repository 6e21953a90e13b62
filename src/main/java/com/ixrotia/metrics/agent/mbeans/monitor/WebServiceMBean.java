/*
 * Management view of the web service monitor that adds read access to the live usage map and to
 * each used service's default level.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.common.internal.TripleMap;
import com.ixrotia.metrics.WebServiceMonitor;
import com.ixrotia.metrics.agent.mbeans.MetricsUsageTracker;

import java.util.Map;

public interface WebServiceMBean extends MetricsUsageTracker, WebServiceMonitor
{
    TripleMap getWebServiceUsages();
    Map getDefaultLevels();
}
