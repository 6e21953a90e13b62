package com.ixrotia.authentication.autologin;

import com.ixrotia.authentication.AuthenticationException;

/**
 * This exception is thrown when an auto-login is attempted using invalid session attributes
 *
 */
public class InvalidAutoLoginException extends AuthenticationException {

	// Constructors
	//////////////////////////////////////////////////////////////////////
	/**
	 * Creates a new <code>InvalidAutoLoginException</code> with the given
	 * <code>message</code> text. 
	 *
	 * @param	message	The exception message
	 */
	public InvalidAutoLoginException(String message) {
		// Thrown for unknown or expired auto-login tokens. Because it extends
		// AuthenticationException, handlers for that type also catch it.
		super(message);
	}
}
