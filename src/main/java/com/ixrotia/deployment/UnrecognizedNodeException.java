/*
 * Checked exception with an optional message and no extra state.
 */
package com.ixrotia.deployment;

public class UnrecognizedNodeException extends Exception {
	
	public UnrecognizedNodeException() {
		super();
	}

	public UnrecognizedNodeException(String message) {
		super(message);
	}

}
