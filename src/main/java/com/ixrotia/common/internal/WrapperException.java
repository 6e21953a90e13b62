/*
 * A checked exception that wraps a cause, optionally with a MessageFormat-built message. Its
 * static helper is shared with WrapperRuntimeException.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.util.StringUtils;

import java.text.MessageFormat;

public class WrapperException extends Exception {
	public WrapperException() {
		super();
	}
	public WrapperException(Throwable nestedException) {
		super(nestedException);
	}
	public WrapperException(String s) {
		super(s);
	}
	public WrapperException(String s, Throwable nestedException) {
		super(s, nestedException);
	}
	public WrapperException(String text, Object[] args, Throwable nestedException) {
		super(getMessageFromText(text, args, nestedException), nestedException);
	}

	static String getMessageFromText(String text, Object[] args, Throwable nestedException) {
		String message;
		// With args, for example "Failed {0}" and {"x"}, the message becomes "Failed x". Without
		// args, the text is used as is and is not passed through MessageFormat.
		if (args != null) {
			message = MessageFormat.format(text, args);
		} else {
			message = text;
		}
		// A message that StringUtils counts as empty falls back to the cause's toString, provided
		// there is a cause.
		if (StringUtils.isEmpty(message) && nestedException != null) {
			message = nestedException.toString();
		}
        return message;
	}
}
