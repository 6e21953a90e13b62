package com.ixrotia.metrics.proxy;

import com.ixrotia.common.internal.TripleHashMap;
import com.ixrotia.common.internal.TripleMap;
import com.ixrotia.metrics.ModuleMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.portalbeans.PortalBeanView;
import com.garderen.portal.log.LogWrapper;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;

/**
 * Implementation for interfaces "ModuleProxyMBean" and "ModuleMonitor".
 * <p>
 *
 * @see ModuleProxyMBean
 * @see ModuleMonitor
 */
public class ModuleProxy implements ModuleProxyMBean, ModuleMonitor
{
    private static final LogWrapper LOG = new LogWrapper(ModuleProxy.class,"com.ixrotia.metrics.proxy");
    
    /**
     * A fixed name shared by every instance. It is null only if the constructor's parse fails.
     */
    private ObjectName moduleName = null;

    /**
     * Creates an instance of this Proxy.
     */
    public ModuleProxy()
    {
        try
        {
            moduleName = new ObjectName("MetricsUsage:name=Module");
        }
        catch (OperationsException e)
        {
        	 LOG.error("[proxy].[ModuleProxy].constructor "+e.getMessage(),e);
        }
    }

    /**
     * Stores information about modules being run.
     * 
     * @param portalBeanView The PortalBeanView for a running module, which is used
     * to retrieve information about the module being run.
     */
    public void record(PortalBeanView portalBeanView)
    {
        // A null view is checked before the name, so it is reported even when the name is fine.
        if (portalBeanView==null)
        {
             LOG.error("[ModuleProxy] passing null PortalBeanView to metrics API");
             return;
        }
        if (moduleName==null)
        {
             LOG.error("[ModuleProxy] ObjectName Modules is null");
             return;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            Object[] pams = { portalBeanView };
            String[] signatures = { "com.ixrotia.portalbeans.PortalBeanView" };
            // With no server the record is skipped without a log entry.
            if (server != null)
            {
                server.invoke (moduleName, "record", pams,
                signatures);
            }
        }
        catch (JMException e)
        {
        	 // Unlike the custom metric proxy, failures are logged and swallowed, so callers never
        	 // see an exception.
        	 LOG.error("[proxy].[ModuleProxy].record "+e.getMessage(),e);
        }
    }

    /**
     * Retrieves information for all modules run.
     * 
     * @return A TripleMap with data about all modules run by this metrics Agent,
     * or an empty one if it cannot be read.
     */
    public TripleMap getModuleUsages()
    {
        // This empty map is returned when the name is null or the attribute read fails. It is
        // replaced only on a successful read.
        TripleMap ut = new TripleHashMap();
        if (moduleName==null)
        {
             LOG.error( "[ModuleProxy] ObjectName Modules is null");
             return ut;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
            {
                ut = (TripleMap)server.getAttribute (moduleName, "ModuleUsages");
            }
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[ModuleProxy].getModuleUsages "+e.getMessage(),e);
        }
        return ut;
    }
}
