/*
 * A serializable session attribute that ties a session's lifetime to the concurrent-user count:
 * binding it into a session calls increment, and unbinding it calls decrement, on this JVM's
 * SessionManager. It carries the instance GUID of the installation that created it, and equality
 * and hashing use only that ID.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.common.Installation;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionWatcher implements
		HttpSessionBindingListener, Serializable {
	private static final long serialVersionUID = -2832769219896337525L;
	/**
	 * Set at construction. On deserialization the stored value is restored instead, so a migrated
	 * session keeps its origin server's ID.
	 */
	private String id = Installation.getInstanceGUID();

	protected SessionWatcher() {
	}

	public String getServerId() {
		return id;
	}

	public void valueBound(final HttpSessionBindingEvent event) {
		SessionManager.getInstance().increment(id);
	}

	public void valueUnbound(final HttpSessionBindingEvent event) {
		SessionManager.getInstance().decrement(id);
	}

	/**
	 * Watchers with the same server ID are equal even when they are different objects;
	 * SessionManager uses != where it needs identity.
	 */
	public boolean equals (Object object) {
		boolean result = false;
		if (this == object) {
			result = true;
		} else if ((object == null) || (this.getClass() != object.getClass())) {
			result = false;
		} else {
			// object must be a SessionWatcher at this point
			SessionWatcher other = (SessionWatcher)object;
			result = (getServerId().equals(other.getServerId()));
		}
		return result;
	}
	
	public int hashCode() {
		return getServerId().hashCode();
	}
	
}
