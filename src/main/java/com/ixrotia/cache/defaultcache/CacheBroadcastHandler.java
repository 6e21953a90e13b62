/*
 * Sends and receives change notices for one cache region through a shared broadcaster. Each
 * handler registers under one event type, built from the cache service ID, the cache ID and
 * ":refresh", and sends every message with that same type. A message is a one-entry Hashtable
 * whose key names the action: clear one key, clear the whole handle set, or destroy the region. On
 * receipt the handler calls back into its CacheItemHandleSet. The broadcaster is looked up once
 * for the class, so every handler shares it.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Hashtable;

public class CacheBroadcastHandler implements BroadcastListener
{
    private static final LogWrapper LOG = new LogWrapper(CacheBroadcastHandler.cacheBroadcastHandlerClass == null ? (CacheBroadcastHandler.cacheBroadcastHandlerClass = classForName("com.ixrotia.cache.defaultcache.CacheBroadcastHandler")) : CacheBroadcastHandler.cacheBroadcastHandlerClass, "com.ixrotia.cache.defaultcache");

    /**
     * Suffix of the event type that scopes messages to one handle set; for example, service ID
     * "svc" and cache ID "users" give "svc:users:refresh".
     */
    private static final String REFRESH = ":refresh";
    /**
     * Hashtable keys that name a message's action. On receipt they are tested in this order, so a
     * clear key wins over the other two if several are present.
     */
    private static final String BROADCAST_CLEAR = "clear";
    private static final String BROADCAST_INVALIDATE_SET = "invalidate_set";
    private static final String BROADCAST_DESTROY_SET = "destroy_set";
    private static Broadcaster broadcaster;

    private CacheItemHandleSet itemHandleSet;
    private String listenerType;

    /**
     * Runs once when the class loads; every handler instance then sends and listens through this
     * one broadcaster.
     */
    static
    {
        ServiceManager SM = ServiceManager.getServiceManager("broadcaster");
        broadcaster = (Broadcaster) SM.getDefaultService();
    }

    public CacheBroadcastHandler(CacheItemHandleSet set)
    {
        itemHandleSet = set;
        // The listener key and listenerType are built in the same way, so the type check in
        // broadcastReceived matches exactly the events this handler sends.
        broadcaster.addListener(new StringBuffer().append(set.getCacheService().getID()).append(":").append(set.getCacheID()).append(REFRESH).toString(), this);
        listenerType = new StringBuffer().append(set.getCacheService().getID()).append(":").append(set.getCacheID()).append(REFRESH).toString();
    }

    /**
     * Wraps one key under the action name. A send failure is only logged at info level, so callers
     * are never told that listeners missed the message.
     */
    private void broadcastSend(String type, CacheItemKey cacheKey)
    {
        Hashtable ht = new Hashtable();
        ht.put(type, cacheKey);
        try
        {
            MultiArgEvent event = new MultiArgEvent(listenerType, ht);
            broadcaster.send(event);
        } catch (BroadcasterException be)
        {
            LOG.info("Could not broadcast the message in Cache");
        }
    }

    public void broadcastClear(CacheItemKey cacheKey)
    {
        broadcastSend(BROADCAST_CLEAR, cacheKey);
    }

    /**
     * The value is an empty string because only the presence of the key matters on receipt.
     */
    public void broadcastInvalidate()
    {
        Hashtable ht = new Hashtable();
        ht.put(BROADCAST_INVALIDATE_SET, "");
        try
        {
            MultiArgEvent event = new MultiArgEvent(listenerType, ht);
            broadcaster.send(event);
        } catch (BroadcasterException be)
        {
            LOG.info("Could not broadcast the message in Cache");
        }
    }

    public void broadcastDestroy()
    {
        Hashtable ht = new Hashtable();
        ht.put(BROADCAST_DESTROY_SET, "");
        try
        {
            MultiArgEvent event = new MultiArgEvent(listenerType, ht);
            broadcaster.send(event);
        } catch (BroadcasterException be)
        {
            LOG.info("Could not broadcast the message in Cache");
        }
    }

    /**
     * Any failure while handling, including a ClassCastException for an event that is not a
     * MultiArgEvent, is caught and logged at info level, so no exception reaches the broadcaster.
     */
    public void broadcastReceived(BroadcastEvent eventReceived)
    {
        try
        {
            MultiArgEvent mea = (MultiArgEvent) eventReceived;
            if (!mea.getEventType().equals(listenerType))
            {   // Must check the event type, because the broadcaster may deliver events of other types too
                return;
            }
            Hashtable ht = mea.getArgs();
            // Clear unloads one key from memory only, invalidate clears every handle in the set,
            // and destroy has the cache service drop the whole local region, which requires that
            // service to be a DefaultCache.
            if (ht.containsKey(BROADCAST_CLEAR))
            {
                CacheItemKey cacheKey = (CacheItemKey) ht.get(BROADCAST_CLEAR);
                itemHandleSet.unloadFromMemory(cacheKey);
            } else if (ht.containsKey(BROADCAST_INVALIDATE_SET))
            {
                itemHandleSet.clearAll();
            } else if (ht.containsKey(BROADCAST_DESTROY_SET))
            {
                ((DefaultCache) itemHandleSet.getCacheService()).invalidateLocalRegion(itemHandleSet.getCacheID());
            }
        } catch (Exception e)
        {
            LOG.info(" Exception while handling broadcast event in Cache");
        }
    }
    /**
     * Holds the class object for the logger once it is looked up; classForName turns a missing
     * class into a NoClassDefFoundError.
     */
    static Class cacheBroadcastHandlerClass;
    static Class classForName (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
