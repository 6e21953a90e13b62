package com.garderen.portal.cache.internal;

import java.util.Map;

/**
 * Receives the parameters of a cache event sent by another node through a CacheBroadcaster.
 */
public interface CacheBroadcastListener {

    public void broadcastReceived(Map params);
}
