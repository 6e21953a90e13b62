package com.ixrotia.metrics.agent;

import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.loading.ClassLoaderRepository;

/**
 * MBeanServer that does nothing: every operation is a no-op returning an empty or null result.
 */
public class BlankMBeanServer implements MBeanServer
{
    public BlankMBeanServer()
    {
    }

    /**
     * Returns null rather than an object, so callers must check for null before use.
     */
    public Object instantiate(String className)
    {
        return null;
    }

    public Object instantiate(String className, ObjectName loaderName)
    {
        return null;
    }

    public Object instantiate(String className, Object params[], String signature[])
    {
        return null;
    }

    public Object instantiate(String className, ObjectName loaderName, Object params[], String signature[])
    {
        return null;
    }

    public ObjectInstance createMBean(String className, ObjectName name)
    {
        return null;
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
    {
        return null;
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object params[], String signature[])
    {
        return null;
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object params[], String signature[])
    {
        return null;
    }

    /**
     * Stores nothing and returns null rather than an ObjectInstance, so a later isRegistered for
     * the same name still reports false.
     */
    public ObjectInstance registerMBean(Object object, ObjectName name)
    {
        return null;
    }

    public void unregisterMBean(ObjectName name)
    {
    }

    public ObjectInstance getObjectInstance(ObjectName name)
    {
        return null;
    }

    /**
     * Both queries return the shared immutable empty set; callers may read it but must not add
     * elements to it.
     */
    public Set queryMBeans(ObjectName name, QueryExp query)
    {
        return Collections.EMPTY_SET;
    }

    public Set queryNames(ObjectName name, QueryExp query)
    {
        return Collections.EMPTY_SET;
    }

    public boolean isRegistered(ObjectName name)
    {
        return false;
    }

    /**
     * Reports zero MBeans, consistent with nothing ever being stored.
     */
    public Integer getMBeanCount()
    {
        return new Integer(0);
    }

    public Object getAttribute(ObjectName name, String attribute)
    {
        return null;
    }

    /**
     * A fresh, modifiable empty list is returned on each call, unlike the shared sets returned by
     * the queries.
     */
    public AttributeList getAttributes(ObjectName name, String attributes[])
    {
        return new AttributeList();
    }

    public void setAttribute(ObjectName name, Attribute attribute)
    {
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
    {
        return new AttributeList();
    }

    /**
     * Invocations do nothing, so DataPersister's call that schedules the Timer has no effect and,
     * with the listener registration also ignored, no persistence notification is ever delivered.
     */
    public Object invoke(ObjectName name, String operationName, Object params[], String signature[])
    {
        return null;
    }

    /**
     * Null here and in getDomains, not an empty string or array, so callers must check for null.
     */
    public String getDefaultDomain()
    {
        return null;
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
    {
    }

    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
    {
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
    {
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener)
    {
    }

    /**
     * No MBeanInfo exists, so introspection yields null instead of throwing
     * InstanceNotFoundException.
     */
    public MBeanInfo getMBeanInfo(ObjectName name)
    {
        return null;
    }

    public boolean isInstanceOf(ObjectName name, String className)
    {
        return false;
    }

    public ObjectInputStream deserialize(ObjectName name, byte data[])
    {
        return null;
    }

    public ObjectInputStream deserialize(String className, byte data[])
    {
        return null;
    }

    public ObjectInputStream deserialize(String className, ObjectName loaderName, byte data[])
    {
        return null;
    }

	public String[] getDomains()
	{
		return null;
	}

	/**
	 * Declares the checked exceptions required by the interface but never throws them.
	 */
	public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
	}

	/**
	 * Class loader lookups return null rather than failing, so callers that load classes through
	 * them must check for null.
	 */
	public ClassLoader getClassLoaderFor(ObjectName mbeanName)
		throws InstanceNotFoundException {
		return null;
	}

	public ClassLoader getClassLoader(ObjectName loaderName)
		throws InstanceNotFoundException {
		return null;
	}

	public ClassLoaderRepository getClassLoaderRepository() {
		return null;
	}
}
