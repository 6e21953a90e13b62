package com.ixrotia.metrics.proxy;

import com.ixrotia.common.internal.TripleHashMap;
import com.ixrotia.common.internal.TripleMap;
import com.ixrotia.metrics.WebServiceMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.portalbeans.EntitlementUsage;
import com.garderen.portal.log.LogWrapper;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;

/**
 * Implementation for interfaces "WebServiceProxyMBean" and "WebServiceMonitor".
 * <p>
 * 
 * @see WebServiceProxyMBean
 * @see WebServiceMonitor
 */
public class WebServiceProxy implements WebServiceMonitor, WebServiceProxyMBean
{
    private static final LogWrapper LOG = new LogWrapper(WebServiceProxy.class,"com.ixrotia.metrics.proxy");
    
    /**
     * A fixed name shared by every instance. It is null only if the constructor's parse fails.
     */
    private ObjectName webServiceName = null;

    /**
     * Creates an instance of this Proxy.
     */    
    public WebServiceProxy()
    {
        try
        {
            webServiceName = new ObjectName("MetricsUsage:name=WebService");
        }
        catch (OperationsException e)
        {
        	LOG.error("[proxy].[WebServiceProxy].constructor "+e.getMessage(),e);
        }
    }

    /**
     * Stores information about a web service usage for a given domain.
     * 
     * @param domain The domain in which the web service was used.
     * @param entitlementUsage Data related to the web service usage.
     */
    public void record(String domain, EntitlementUsage entitlementUsage)
    {
        // Both values are required. Either one being null drops the record with a single combined
        // log message.
        if (domain==null || entitlementUsage==null)
        {
        	    LOG.error("[WebServiceProxy] passing null domain or entitlement usage to metrics API");
        	    return;
        }
        if (webServiceName==null)
        {
                 LOG.error("[WebServiceProxy] ObjectName WebServices is null");
                 return;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            Object[] pams = { domain, entitlementUsage };
            // The type names follow the argument order: domain first, then usage. The MBean's
            // record operation must take them in that order.
            String[] signatures = { "java.lang.String", "com.ixrotia.portalbeans.EntitlementUsage" };
            if (server != null)
            {
                // With no server the record is skipped without a log entry.
                server.invoke (webServiceName, "record", pams,
                signatures);
            }
        }
        catch (JMException e)
        {
        	// Failures are logged and swallowed, so recording a usage never throws to the caller.
        	LOG.error("[proxy].[WebServiceProxy].record "+e.getMessage(),e);
        }
    }

    /**
     * Retrieves information for all web service usages (web services and
     * their web service methods).
     * 
     * @return A TripleMap with data about all web service usages, or an empty one if it cannot be read.
     */
    public TripleMap getWebServiceUsages()
    {
        // This empty map is returned when the name is null or the attribute read fails.
        TripleMap wsu = new TripleHashMap();
        if (webServiceName==null)
        {
           LOG.error("[WebServiceProxy] ObjectName WebServices is null");
           return wsu;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
            {
                wsu = (TripleMap)server.getAttribute (webServiceName, "WebServiceUsages");
            }
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[WebServiceProxy].getWebServiceUsages "+e.getMessage(),e);
        }
        return wsu;
    }
}
