/*
 * Message-only AuthenticationException subtype that createAccount declares in the Authenticator
 * interface.
 */
package com.ixrotia.authentication;

public class AccountExistsException extends AuthenticationException {
	public AccountExistsException(String message) {
        super(message);
    }
}
