/*
 * Message-only AuthenticationException subtype that NTAuthenticator throws when the native
 * credential check fails.
 */
package com.ixrotia.authentication;

public class InvalidAccountException extends AuthenticationException {
    public InvalidAccountException(String message) {
        super(message);
    }
}
