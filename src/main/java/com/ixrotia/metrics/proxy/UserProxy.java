package com.ixrotia.metrics.proxy;

import com.ixrotia.entity.Entity;
import com.ixrotia.metrics.UserMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.garderen.portal.log.LogWrapper;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;

/**
 * Implementation for interfaces "UserProxyMBean" and "UserMonitor".
 * <p>
 * 
 * @see UserProxyMBean
 * @see UserMonitor
 */
public class UserProxy implements UserProxyMBean, UserMonitor
{
    private static final LogWrapper LOG = new LogWrapper(UserProxy.class,"com.ixrotia.metrics.proxy");
    /**
     * A fixed name shared by every instance. It is null only if the constructor's parse fails.
     */
    private ObjectName userName = null; 

    /**
     * Creates an instance of this Proxy.
     */
    public UserProxy()
    {
        try
        {
            userName = new ObjectName("MetricsUsage:name=User");
        }
        catch (OperationsException e)
        {
        	LOG.error("[proxy].[UserProxy].constructor "+e.getMessage(),e);
        }
    }

    /**
     * Stores user information.
     * 
     * @param entity The user object that is used to get the data required to store user info.
     */
    public void record(Entity entity)
    {
        // A null user is checked before the name and reported separately.
        if (entity==null)
        {
        	LOG.error("[UserProxy] passing null user object to metrics API");
            return;
        }
        if (userName==null)
        {
        	LOG.error("[UserProxy] ObjectName Users is null");
            return;
        }
       
        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            Object[] pams = { entity };
            String[] signatures = { "com.ixrotia.entity.Entity" };
            // With no server the record is skipped without a log entry.
            if (server != null)
            {
                server.invoke (userName, "record", pams,
                signatures);
            }
        }
        catch (JMException e)
        {
        	// Failures are logged and swallowed. Recording a user never throws to the caller.
        	LOG.error("[proxy].[UserProxy].record "+e.getMessage(),e);
        }
    }

    /**
     * Total users registered for a given Agent.
     * 
     * @return The number of Users currently registered in an Agent; 0 if it cannot be read.
     */
    public Integer getUsers()
    {
        // Reported as 0 when the name is missing or the read fails. A real count of zero looks the
        // same.
        Integer tu = new Integer(0);
        if (userName==null)
        {
        	LOG.error("[UserProxy] ObjectName Users is null");
            return tu;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            if (server != null)
            {
                tu = (Integer)server.getAttribute (userName, "Users");
            }
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[UserProxy].getUsers "+e.getMessage(),e);
        }
        return tu;
    }
}
