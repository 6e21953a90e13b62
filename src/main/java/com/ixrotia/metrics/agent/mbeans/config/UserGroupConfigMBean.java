/*
 * Management interface that adds three raw-typed getters, for group ids, group names and users, to
 * a metrics tracker.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.metrics.agent.mbeans.MetricsTracker;

import java.util.List;
import java.util.Map;

public interface UserGroupConfigMBean extends MetricsTracker
{
    
    public List getGroupIds();
    public Map getGroupNames();
    public Map getUsers();
    
}
