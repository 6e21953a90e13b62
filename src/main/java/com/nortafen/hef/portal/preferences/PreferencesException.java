package com.nortafen.hef.portal.preferences;

/**
 * Thrown when preferences cannot be loaded or stored.
 */
public class PreferencesException extends Exception {

	public PreferencesException(String msg) {
		super(msg);
	}

	public PreferencesException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
