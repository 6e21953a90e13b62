package com.ixrotia.metrics;

import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.agent.mbeans.Custom;
import com.ixrotia.metrics.proxy.CustomProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * This factory instantiates a custom MBean if it is defined in CustomMBean.xml, bind it to
 * the MBeanServer, obtain a CustomMonitor that will carry out the work for the MBean
 * @see CustomMonitor
 * @see com.ixrotia.metrics.proxy.CustomProxy
 */
public class CustomMBeanFactory
{
    /**
     * Maps custom MBean name to its CustomMonitor. Entries are added only by addCustomMonitor and
     * removed only when creation fails.
     */
    private static Map monitors = Collections.synchronizedMap(new HashMap());
    /**
     * Guards MBean registration. This is a different lock from the class lock that
     * addCustomMonitor takes.
     */
    private static Object singleMutex = new Object();

    /**
     * Get a CustomMonitor for a MBean defined in CustomMBean.xml
     * @param customMBeanName the custom MBean name element defined in CustomMBean.xml
     * @return the monitor associated with the custom MBean
     * @throws NoSuchMBeanException if the MBean is not defined in CustomMBean.xml or cannot be created
     */
    public static CustomMonitor getCustomMonitor(String customMBeanName) throws NoSuchMBeanException
    {
        // Names missing from CustomMBean.xml are rejected before anything is registered with the
        // server.
        if (MetricsAgent.getInstance().getNodeForName(customMBeanName) == null)
        {
            throw new NoSuchMBeanException("MBean " + customMBeanName + " is not defined in CustomMBean.xml");
        }
        try
        {
            MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
            // The "Custom" domain matches METRICS_CUSTOM_DOMAIN, which DataPersister queries, so
            // these MBeans are included on every persist run.
            ObjectName objName = new ObjectName("Custom:name="+customMBeanName);
            // Fast path without singleMutex. addCustomMonitor returns any existing entry, so each
            // name still gets one proxy.
            if (server.isRegistered(objName))
            {
                CustomMonitor monitor = (CustomMonitor)monitors.get(customMBeanName);
                if (monitor == null)
                {
                    monitor = addCustomMonitor(customMBeanName);
                }
                return monitor;
            }
            else
            {
                synchronized (singleMutex)
                {
                    // Checked again under the lock because another thread may have registered the
                    // name in the meantime. A second registerMBean would throw a JMException.
                    if (server.isRegistered(objName))
                    {
                        CustomMonitor monitor = (CustomMonitor)monitors.get(customMBeanName);
                        if (monitor == null)
                        {
                            monitor = addCustomMonitor(customMBeanName);
                        }
                        return monitor;
                    }
                    else
                    {
                        Custom custom = new Custom(customMBeanName);

                        server.registerMBean(custom, objName);
                        return addCustomMonitor(customMBeanName);
                    }
                }
            }
        }
        catch (JMException e)
        {
            // Drops any cached monitor so that a later call for this name starts again.
            monitors.remove(customMBeanName);
            throw new NoSuchMBeanException("Custom MBean [" + customMBeanName + "] cannot be created. " + e);
        }
    }

    /**
     * Make sure there is only one instance of monitor for each monitor
     */
    private static synchronized CustomMonitor addCustomMonitor(String customMBeanName)
    {
        // The method is synchronized on the class, so this check and the put happen together.
        CustomMonitor monitor = (CustomMonitor)monitors.get(customMBeanName);
        if (monitor != null)
        {
            return monitor;
        }
        monitor = new CustomProxy(customMBeanName);
        monitors.put(customMBeanName, monitor);
        return monitor;
    }
}
