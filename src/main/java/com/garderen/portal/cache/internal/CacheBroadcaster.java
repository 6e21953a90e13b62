package com.garderen.portal.cache.internal;

import com.garderen.portal.cache.CacheException;

import java.util.Map;

/**
 * Carries the cache events between the nodes of a cluster. init() must run before addListener
 * or sendEvent.
 */
public interface CacheBroadcaster {

    public void init();

    public void addListener(String broadcastType, CacheBroadcastListener listener) throws CacheException;

    public void sendEvent(String broadcastType, Map params) throws CacheException;
}
