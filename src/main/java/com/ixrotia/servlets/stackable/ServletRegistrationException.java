/*
 * Checked exception signalling a failed servlet registration, with the reason as its message.
 */
package com.ixrotia.servlets.stackable;

public class ServletRegistrationException extends Exception {

	public ServletRegistrationException() {}
	public ServletRegistrationException(String msg) {
		super(msg);
	}

}
