/*
 * An unchecked counterpart of WrapperException. The single-cause constructors accept only
 * RuntimeException, but the formatted-message constructor takes any Throwable.
 */
package com.ixrotia.common.internal;

public class WrapperRuntimeException extends RuntimeException {
	public WrapperRuntimeException() {
		super();
	}
	public WrapperRuntimeException(RuntimeException nestedException) {
		super(nestedException);
	}
	public WrapperRuntimeException(String s) {
		super(s);
	}
	public WrapperRuntimeException(String s, RuntimeException nestedException) {
		super(s, nestedException);
	}
	public WrapperRuntimeException(String text, Object[] args, Throwable nestedException) {
		// Builds the message with the same formatting and fallback rules as WrapperException.
		super(
			WrapperException.getMessageFromText(text, args, nestedException),
			 nestedException);
	}
}
