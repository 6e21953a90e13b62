/*
 * Declares the management interface for the cluster metrics bean as getters only, with no setters
 * or operations. It extends MetricsTracker so the same object also supplies log elements and
 * signatures to the metrics agent.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.metrics.agent.mbeans.MetricsTracker;

import java.util.Date;

public interface ClusterConfigMBean extends MetricsTracker {

	public String getClusterTag();

	public Date getReportDate();

	public Integer getReportInterval();

	public String getDB();

	public String getDBVersion();

	public String getAuthenticator();

	public Integer getRegisteredUsers();

	public Integer getUniqueUsers();

	public Integer getPages();

	public Integer getSites();

	public Integer getUserGroups();

	public Integer getParentGroups();

	public Integer getChildGroups();

	public Integer getConcurrentUsers();

	public Integer getMaxConcurrentUsers();

	public Integer getMinConcurrentUsers();

	public Integer getFrontPageViews();

	public Integer getTotalPageViews();
}
