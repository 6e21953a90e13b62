/*
 * Checked base exception for this package's authentication errors, carrying only a message.
 */
package com.ixrotia.authentication;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
