package com.ixrotia.broadcaster.sql;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.GenericBroadcaster;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.LogWrapper;

/**
 *	A Service whose purpose is discard broadcasts.
 */

public class NullSQLBroadcaster extends GenericBroadcaster {
	/**
	 * The class object is cached in nullSQLBroadcasterClass on first use. A ClassNotFoundException
	 * is rethrown as NoClassDefFoundError, so a failed lookup aborts class initialization.
	 */
	private final static LogWrapper LOG = new LogWrapper(
			NullSQLBroadcaster.nullSQLBroadcasterClass == null ? (NullSQLBroadcaster.nullSQLBroadcasterClass = classForName("com.ixrotia.broadcaster.sql.NullSQLBroadcaster")) : NullSQLBroadcaster.nullSQLBroadcasterClass, "com.ixrotia.broadcaster.sql");

	public NullSQLBroadcaster() {
		serviceInfo = "Null SQL-based implementation - discards msgs.";
	}
	public void init(ServiceConfig config) {
		super.init(config);
		LOG.info("NullSQLBroadcaster started successfully");
	}
	/**
	 * Every event is dropped after one debug line. Nothing is written or queued, so no other node
	 * ever receives it.
	 */
	public void send(BroadcastEvent e) throws BroadcasterException {
		LOG.debug("NullSQLBroadcaster.send: discarded msg");
	}
	protected void handleEvent(BroadcastEvent event) {
		// do nothing -- REALLY we shouldn't get here since msgs get discarded whenever
		// they are received via the broadcast mechanism. But should something manage
		// to get here - we simply do nothing.
	}
	static Class nullSQLBroadcasterClass;
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
