/*
 * Keeps one shared object per class name for all callers: get returns the pooled object for a
 * name, creating it through the class's no-argument constructor on first request and storing it,
 * while put stores or replaces an entry directly. The pool is created lazily on first use, and
 * every map read and write holds the map's lock.
 */
package com.garderen.portal.website.internal;

import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Map;

public class InstancePool
{
	private static volatile InstancePool instance;

	private static final LogWrapper LOG = new LogWrapper(
			InstancePool.instancePoolClass == null ? instancePoolClass = classForName("com.garderen.portal.website.internal.InstancePool") : InstancePool.instancePoolClass,
			"com.garderen.portal.website.internal");

	private Map classPool = new HashMap();

	public static Object get(String className)
	{
		return getInstance().getObject(className);
	}

	public static void put(String className, Object obj)
	{
		getInstance().putObject(className, obj);
	}

	private static InstancePool getInstance()
	{
		if (instance == null)
		{
			// Double-checked locking on the class object; because instance is volatile, the second
			// check sees a fully built pool.
			synchronized(instancePoolClass == null ? instancePoolClass = classForName("com.garderen.portal.website.internal.InstancePool") : instancePoolClass)
			{
				if (instance == null)
				{
					instance = new InstancePool();
				}
			}
		}
		return instance;
	}

	private InstancePool()
	{
	}

	private Object getObject(String className)
	{
		Object obj = null;
		// Names are trimmed, so "a.B " and "a.B" share one entry; a null name throws
		// NullPointerException here.
		className = className.trim();
		synchronized (classPool)
		{
			obj = classPool.get(className);
		}
		if (obj == null)
		{
			try
			{
				obj = Class.forName(className).newInstance();
				putObject(className, obj);
			}
			catch (ClassNotFoundException cnofe)
			{
				// On any failure the error is logged and null is returned with nothing stored, so
				// the next call tries again.
				LOG.error(cnofe);
			}
			catch (InstantiationException ie)
			{
				LOG.error(ie);
			}
			catch (IllegalAccessException iae)
			{
				LOG.error(iae);
			}
		}
		return obj;
	}

	private void putObject(String className, Object obj)
	{
		synchronized (classPool)
		{
			classPool.put(className, obj);
		}
	}
	static Class instancePoolClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
