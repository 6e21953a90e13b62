package com.nortafen.hef.context;

/**
 * Thrown when the clinical context cannot be read, changed or mapped.
 */
public class ContextException extends Exception {

	public ContextException(String msg) {
		super(msg);
	}

	public ContextException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
