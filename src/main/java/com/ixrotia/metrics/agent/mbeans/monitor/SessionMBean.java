/*
 * Declares the management view of session metrics: page views in total and per domain, the servlet
 * engine, and current, peak and lowest concurrent users.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.metrics.SessionMonitor;
import com.ixrotia.metrics.agent.mbeans.MetricsUsageTracker;

import java.util.Map;

public interface SessionMBean extends MetricsUsageTracker, SessionMonitor {
	public Integer getFrontPageViews();
	public Integer getTotalPageViews();
	public Map getFrontPageViewsByDomain();
	public Map getTotalPageViewsByDomain();
	public String getServletEngine();
	public Integer getConcurrentUsers();
	public Integer getMaxConcurrentUsers();
	public Integer getMinConcurrentUsers();
}
