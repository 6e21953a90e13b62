package com.garderen.portal.portlet.management.internal.implementation.cache.markup;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.implementation.MarkupCacheImpl;

/**
 * <p>A class for managing instances of the markup cache
 * </p>
 *
 */

public class
    MarkupCacheManager
{
    /**
     * <p>The portlet caching package  log.
     * </p>
     */
    private final static LogWrapper LOG = new LogWrapper(MarkupCacheManager.class,
        "com.garderen.portal.portlet.management.internal.implementation.cache.markup");
    
    /**
     * singleton instance for the MarkupCacheManager
     */
    private static volatile MarkupCacheManager singleton = null;
    
    /**
     * static mutex to synchronize singleton creation
     */
    private static Object singletonMutex = new Object();

    /**
     * an implementation of the MarkupCache
     */
    private MarkupCache cache = null;
    
    /**
     * <p>Constructor to create a MarkupCache implementation from the MarkupCacheImpl
     * </p>
     */
    private
    MarkupCacheManager()
    {
        LOG.debug("MarkupCacheManager");
        // The cache field starts as null, so this check always passes and a MarkupCacheImpl is
        // always created.
        if (cache == null)
        {
            cache = new MarkupCacheImpl();
        }
    }
    
    /**
     * Get a singleton instance of the MarkupCacheManager
     */
    public static MarkupCacheManager
    getInstance()
    {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (singleton == null)
        {
            synchronized (singletonMutex)
            {
                if (singleton == null)
                {
                    singleton = new MarkupCacheManager();
                }
            }
        }
        return singleton;
    }

    /**
     * <p>an accessor method to get the MarkupCache for the MarkupCacheManager
     * singleton
     * </p>
     * @return a concrete implementation of the MarkupCache interface
     */
    public MarkupCache
    getMarkupCache()
    throws MarkupCacheException
    {
        // The constructor always assigns cache, so this throws only if cache is null.
        if (cache == null)
        {
            throw new MarkupCacheException("Can't get cache");
        }
        return cache;
    }
}
