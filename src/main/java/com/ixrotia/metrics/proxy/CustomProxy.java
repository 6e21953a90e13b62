package com.ixrotia.metrics.proxy;

import com.ixrotia.metrics.CustomMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

import javax.management.AttributeNotFoundException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.OperationsException;

/**
 * Implementation for interface "CustomMonitor".
 * <p>
 * 
 * @see CustomMonitor
 */
public class CustomProxy implements CustomMonitor
{
    private static final LogWrapper LOG = new LogWrapper(CustomProxy.class,"com.ixrotia.metrics.proxy");

    /**
     * Stays null if the name in the constructor cannot be parsed. Every record method then logs
     * and returns without reaching the MBean server.
     */
    private ObjectName objName = null;
    /**
     * Used only to build objName and in log messages. The per-call name arguments are passed to
     * the MBean separately.
     */
    private String name = "";
    
    /**
     * Creates an instance of this Proxy. The argument specifies the name for the Proxy's MBean.
     * 
     * @param name The name for the custom metric.
     */
    public CustomProxy(String name)
    {
        this.name = name;
        try
        {
            // For example, "Orders" gives "Custom:name=Orders". The name goes in unquoted, so a
            // value containing ',', '=' or ':' is malformed and lands in the catch below.
            objName = new ObjectName("Custom:name="+name);
        }
        catch (OperationsException e)
        {
        	// The failure is logged and not rethrown, so construction always succeeds. Each later
        	// record call logs again instead.
        	LOG.error("[proxy].[CustomProxy].constructor "+e.getMessage(), e);
            
        }
    }

    /**
     * Helper method for recording incremental integer values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordIncrementalNumberValue(String name) throws AttributeNotFoundException
    {
        // Calls without a key are recorded under the empty key name.
        recordIncrementalNumberValue(name, "");
    }

    /**
     * Helper method for recording incremental integer values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param keyName The key name for the custom metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordIncrementalNumberValue(String name, String keyName) throws AttributeNotFoundException
    {
        // With no amount given, the metric is incremented by 1.
        recordIncrementalNumberValue(name, keyName, 1);
    }
    
    /**
     * Helper method for recording incremental integer values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param keyName The key name for the custom metric.
     * @param newValue The new integer value with which we want to increment the metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordIncrementalNumberValue(String name, String keyName, int newValue) throws AttributeNotFoundException
    {
        // A missing object name is logged and returns normally. Only MBean failures raise
        // AttributeNotFoundException.
        if (objName==null)
        {
             LOG.error( "[CustomProxy] ObjectName "+this.name+" is null");
             return;
        }

        // The server is looked up on every call rather than kept, so one that appears later is
        // used by the next call.
        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            // Arguments and type names must stay the same length and order. The server matches the
            // operation by its name plus these type names. The value is boxed for the Object
            // array, while "int" makes the target parameter a primitive.
            Object[] pams = { name, keyName, new Integer(newValue) };
            String[] signatures = { "java.lang.String", "java.lang.String", "int" };
            // With no server the call does nothing: no log and no exception.
            if (server != null)
            {
                server.invoke (objName, "recordIncrementalNumberValue", pams,
                signatures);
            }
        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[CustomProxy].recordIncrementalNumberValue "+e.getMessage(), e);
            // Any JMException is logged, then reported as AttributeNotFoundException. The original
            // exception survives only as text in the message.
            throw new AttributeNotFoundException("recordIncrementalNumberValue for attribute "+name+": "+e);
        }
    }

    /**
     * Helper method for recording new integer values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param newValue The new integer value with which we want to overwrite the metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordOverwrittenNumberValue(String name, int newValue) throws AttributeNotFoundException
    {
        // Calls without a key overwrite the value under the empty key name.
        recordOverwrittenNumberValue(name, "", newValue);
    }

    /**
     * Helper method for recording new integer values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param keyName The key name for the custom metric.
     * @param newValue The new integer value with which we want to overwrite the metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordOverwrittenNumberValue(String name, String keyName, int newValue) throws AttributeNotFoundException
    {
        if (objName==null)
        {
        	 LOG.error( "[CustomProxy] ObjectName "+this.name+" is null");
             return;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            // Uses the same argument layout as the incremental call. Only the operation name
            // differs, so the MBean must declare both with (String, String, int).
            Object[] pams = { name, keyName, new Integer(newValue) };
            String[] signatures = { "java.lang.String", "java.lang.String", "int" };
            if (server != null)
            {
                server.invoke (objName, "recordOverwrittenNumberValue", pams,
                signatures);
            }

        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[CustomProxy].recordOverwrittenNumberValue "+e.getMessage(), e);
            throw new AttributeNotFoundException("recordOverwrittenNumberValue for attribute "+name+": "+e);
        }
    }

    /**
     * Method for recording new String values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param newValue The new String value with which we want to overwrite the metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordStringValue(String name, String newValue) throws AttributeNotFoundException
    {
        // Calls without a key record under the empty key name.
        recordStringValue(name, "", newValue);
    }

    /**
     * Method for recording new String values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param keyName The key name for the custom metric.
     * @param newValue The new String value with which we want to overwrite the metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordStringValue(String name, String keyName, String newValue) throws AttributeNotFoundException
    {
        if (objName==null)
        {
        	LOG.error("[CustomProxy] ObjectName "+this.name+" is null");
            return;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            // The value is passed exactly as given. The declared type is String, so the MBean
            // operation must take three Strings.
            Object[] pams = { name, keyName, newValue };
            String[] signatures = { "java.lang.String", "java.lang.String", "java.lang.String" };
            if (server != null)
            {
                server.invoke (objName, "recordStringValue", pams, signatures);
            }

        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[CustomProxy].recordStringValue "+e.getMessage(), e);
            throw new AttributeNotFoundException("recordStringValue for attribute "+name+": "+e);
        }
    }

    /**
     * Helper method for recording new date values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param newValue The new Date value with which we want to overwrite the metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordDateValue(String name, Date newValue) throws AttributeNotFoundException
    {
        // Calls without a key record under the empty key name.
        recordDateValue(name, "", newValue);
    }

    /**
     * Helper method for recording new date values for any Custom Metric.
     * <p>Has no effect if no MBean server is available.
     * 
     * @param name The name for the custom metric.
     * @param keyName The key name for the custom metric.
     * @param newValue The new Date value with which we want to overwrite the metric.
     * 
     * @throws AttributeNotFoundException If invoking the MBean operation fails.
     */
    public void recordDateValue(String name, String keyName, Date newValue) throws AttributeNotFoundException
    {
        if (objName==null)
        {
        	LOG.error("[CustomProxy] ObjectName "+this.name+" is null"); 
            return;
        }

        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        try
        {
            Object[] pams = { name, keyName, newValue };
            // The third type name must be java.util.Date to match the MBean operation's parameter.
            String[] signatures = { "java.lang.String", "java.lang.String", "java.util.Date" };
            if (server != null)
            {
                server.invoke (objName, "recordDateValue", pams,
                signatures);
            }

        }
        catch (JMException e)
        {
        	LOG.error("[proxy].[CustomProxy].recordDateValue "+e.getMessage(), e);
            throw new AttributeNotFoundException("recordDateValue for attribute "+name+": "+e);
        }
    }
}
