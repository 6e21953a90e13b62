/*
 * Wraps a failure while invoking a portlet. One constructor takes only a message; the other also
 * takes the root cause.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import com.ixrotia.common.internal.WrapperException;

public class InvocationException extends WrapperException {

	public InvocationException(String message) {
		super(message);
	}
	
	/**
	 * The arguments arrive cause first but reach the superclass message first.
	 */
	public InvocationException(Throwable rootCause, String message) {
		super(message, rootCause);
	}
}
