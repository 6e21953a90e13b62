/*
 * Adapts the cache broadcast contract onto a broadcaster service looked up by name. init must run
 * first to fetch the default service. After that, addListener wraps each cache listener so that
 * incoming events reach it as argument maps. sendEvent packs a parameter map into a multi-argument
 * event.
 */
package com.garderen.portal.cache.internal.portalbroadcaster;

import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.internal.CacheBroadcastListener;
import com.garderen.portal.cache.internal.CacheBroadcaster;

import java.util.Hashtable;
import java.util.Map;

public class BroadcasterImpl implements CacheBroadcaster {

	/**
	 * Stays null until init runs, so calling addListener or sendEvent first throws
	 * NullPointerException.
	 */
	private Broadcaster broadcaster;

	/* (non-Javadoc)
	 * @see com.garderen.portal.cache.internal.CacheBroadcaster#init()
	 */
	public void init() {
		ServiceManager svcMgr = ServiceManager.getServiceManager("broadcaster");
		broadcaster = (Broadcaster) svcMgr.getDefaultService();
	}

	/* (non-Javadoc)
	 * @see com.garderen.portal.cache.internal.CacheBroadcaster#addListener(java.lang.String, com.garderen.portal.cache.internal.CacheBroadcastListener)
	 */
	public void addListener(String broadcastType,
							CacheBroadcastListener listener) throws CacheException {
		// wrap the listener with a portal.broadcaster listener
		LegacyBroadcastListenerWrapper wrapper = new LegacyBroadcastListenerWrapper(listener);

		broadcaster.addListener(broadcastType, wrapper);
	}

	/* (non-Javadoc)
	 * @see com.garderen.portal.cache.internal.CacheBroadcaster#sendEvent(java.lang.String, java.util.Map)
	 */
	public void sendEvent(String broadcastType, Map params) throws CacheException {
		// The params are copied into a Hashtable, which rejects null keys and values, so a map
		// holding a null throws NullPointerException before anything is sent.
		MultiArgEvent ev = new MultiArgEvent(broadcastType,
											 new Hashtable(params));
		try {
			broadcaster.send(ev);
		} catch (BroadcasterException e) {
			// Rewrapped so that callers only deal with the cache contract's exception type.
			throw new CacheException("Failure during broadcast transmission.", e);
		}
	}

}
