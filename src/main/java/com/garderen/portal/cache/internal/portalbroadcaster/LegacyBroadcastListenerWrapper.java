/*
 * Bridges the broadcaster's listener callback to a cache listener. Each received event is cast to
 * a multi-argument event, and only its argument map is passed on.
 */
package com.garderen.portal.cache.internal.portalbroadcaster;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.garderen.portal.cache.internal.CacheBroadcastListener;

class LegacyBroadcastListenerWrapper implements BroadcastListener  {

	private CacheBroadcastListener listener;

	/**
	 * Create a broadcast listener based on an internal (legacy)
	 * BroadcastListener.
	 * @param lsnr
	 */
	public LegacyBroadcastListenerWrapper(CacheBroadcastListener lsnr) {
		super();
		listener = lsnr;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixrotia.broadcaster.BroadcastListener#broadcastReceived(com.ixrotia.broadcaster.BroadcastEvent)
	 */
	public void broadcastReceived(BroadcastEvent ev) {
		// An event that is not a MultiArgEvent throws ClassCastException here instead of reaching
		// the listener.
		listener.broadcastReceived(((MultiArgEvent)ev).getArgs());
	}

}
