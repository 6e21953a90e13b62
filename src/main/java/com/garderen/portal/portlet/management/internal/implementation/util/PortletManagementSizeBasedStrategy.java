/*
 * Acts as a cache strategy that forwards every callback to one SizeBasedStrategy chosen at
 * construction. The constructor reads a class name and a key count from system properties and
 * builds that class through its int constructor. If either property is missing or the build fails
 * in one of the caught ways, a SoftLeastRecentlyUsedStrategy built with 1000 is used instead. The
 * store is given to both this object and the delegate, and periodic ticks reach the delegate only
 * when it is Periodical.
 */
package com.garderen.portal.portlet.management.internal.implementation.util;

import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheStrategy;
import com.garderen.portal.cache.Periodical;
import com.garderen.portal.cache.SizeBasedStrategy;
import com.garderen.portal.cache.SoftLeastRecentlyUsedStrategy;
import com.garderen.portal.cache.Store;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

/**
 * Cache strategy delegating to a size based strategy configured through
 * system properties, falling back to a soft LRU strategy.
 */
public class PortletManagementSizeBasedStrategy extends CacheStrategy implements Periodical
{

    private SizeBasedStrategy wrappedStrategy;
    /**
     * Built for every instance, whether or not it is used, and serves as the fallback delegate.
     */
    private SizeBasedStrategy DEFAULT = new SoftLeastRecentlyUsedStrategy(1000);
    
    public PortletManagementSizeBasedStrategy()
    {
        String strategyClassName = System.getProperty(
            "portlet.management.sizeBasedCacheExpirationStrategy");
        String size = System.getProperty(
            "portlet.management.sizeBasedCacheExpirationStrategy.numKeys");
        
        // Both properties must be set. With only one of them present, the configured class is
        // ignored and the default is used.
        if (strategyClassName != null && size != null)
        {
            Exception failure = null;
            
            try
            {
                Class wrappedStrategyClass = Class.forName(strategyClassName);
                Class[] integerClass = { int.class };
                
                // The size text is parsed before the constructor is invoked. Example: numKeys
                // "5000" becomes 5000 and is unboxed into the int parameter, while "5k" throws
                // NumberFormatException and leads to the default.
                Object[] intArgument = { Integer.valueOf(size) };
                
                // The loaded class must declare a constructor taking one int and must be a
                // SizeBasedStrategy. A missing constructor, an exception thrown by the
                // constructor, or a class of another type is caught below.
                wrappedStrategy =
                    (SizeBasedStrategy) wrappedStrategyClass.getDeclaredConstructor(
                        integerClass).newInstance(intArgument);
            }
            catch (InstantiationException inex)
            {
                failure = inex;
            }
            catch (IllegalAccessException iaex)
            {
                failure = iaex;
            }
            catch (ClassNotFoundException cnfex)
            {
                failure = cnfex;
            }
            catch (NoSuchMethodException nsmex)
            {
                failure = nsmex;
            }
            catch (InvocationTargetException intex)
            {
                failure = intex;
            }
            catch (NumberFormatException nfex)
            {
                failure = nfex;
            }
            catch (ClassCastException ccex)
            {
                failure = ccex;
            }
            finally
            {
                // Only the exception types caught above set failure, so only they switch to the
                // default, and any other exception escapes the constructor.
                if (failure != null)
                {
                    wrappedStrategy = DEFAULT;
                }
            }
        }
        else
        {
            wrappedStrategy = DEFAULT;
        }
    }
    
    public void setStore(Store store)
    {
        super.setStore(store);
        // Both the inherited store and the delegate's store are set, because the callbacks below
        // run in the delegate.
        wrappedStrategy.setStore(store);
    }
    
    public void onGet(Object key, Map map) throws CacheException
    {
        wrappedStrategy.onGet(key, map);
    }
    
    public void onGetAll(Collection keys, Map map) throws CacheException
    {
        wrappedStrategy.onGetAll(keys, map);
    }
    
    public void onPut(Object key, Object value, Map map) throws CacheException
    {
        wrappedStrategy.onPut(key, value, map);
    }
    
    public void onPutAll(Map map, Map entries) throws CacheException
    {
        wrappedStrategy.onPutAll(map, entries);
    }
    
    public void onInvalidate(Object key) throws CacheException
    {
        wrappedStrategy.onInvalidate(key);
    }
    
    public void onInvalidateAll(Collection keys) throws CacheException
    {
        wrappedStrategy.onInvalidateAll(keys);
    }
    
    public void onInvalidateAll() throws CacheException
    {
        wrappedStrategy.onInvalidateAll();
    }
    
    public void onAdd(Object key, Object value, Map map)
    {
        wrappedStrategy.onAdd(key, value, map);
    }
    
    public void onAddAll(Map map, Map entries)
    {
        wrappedStrategy.onAddAll(map, entries);
    }
    
    public void onRemove(Object key)
    {
        wrappedStrategy.onRemove(key);
    }
    
    public void onRemoveAll(Collection keys)
    {
        wrappedStrategy.onRemoveAll(keys);
    }
    
    public void onRemoveAll()
    {
        wrappedStrategy.onRemoveAll();
    }

    public void onPeriod(long period)
    {
        // Ticks are dropped when the delegate does not implement Periodical, so a configured
        // strategy without it never receives periodic calls.
        if (wrappedStrategy instanceof Periodical)
        {
            ((Periodical)wrappedStrategy).onPeriod(period);
        }
    }
}
