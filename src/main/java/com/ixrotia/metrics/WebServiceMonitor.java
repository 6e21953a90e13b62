package com.ixrotia.metrics;

import com.ixrotia.portalbeans.EntitlementUsage;

/**
 * Class interface for a monitor that programmers can interact with.
 * This class records a web service entitlement usage to MetricsServer.
 * This class is for Web Service specific metrics (webService is java.lang.String)
 * @see com.ixrotia.metrics.proxy.WebServiceProxy
 */
public interface WebServiceMonitor {
    /**
     * Record the web service entitlement usage to metrics server
     * @param webService web service
     * @param bean entitlement bean with the information for the entitlement usage
     */
    public void record(String webService, EntitlementUsage bean);
}
