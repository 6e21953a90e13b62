/*
 * Message-only AuthenticationException subtype that removeAccount declares in the Authenticator
 * interface.
 */
package com.ixrotia.authentication;

public class AccountDoesNotExistException extends AuthenticationException {
	public AccountDoesNotExistException(String message) {
        super(message);
    }
}
