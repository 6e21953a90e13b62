/*
 * Checked exception whose detail message is the reason a password was rejected.
 */
package com.ixrotia.users;

public class MalformedPasswordException extends Exception {
    public MalformedPasswordException(String reason) {
        super(reason);
    }
}
