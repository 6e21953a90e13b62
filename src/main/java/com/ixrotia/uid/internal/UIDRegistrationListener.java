package com.ixrotia.uid.internal;

/**
 * Listener interface implemented by any class willing to be notified about
 * UID de/registration events.
 */
public interface UIDRegistrationListener {
	/**
	 * Invoked when a UID is registered.
	 * @param evt
	 */
	public void uidRegistered(UIDRegistrationEvent evt);
	/**
	 * Invoked when a UID is deregistered.
	 * @param evt
	 */
	public void uidDeregistered(UIDRegistrationEvent evt);
}
