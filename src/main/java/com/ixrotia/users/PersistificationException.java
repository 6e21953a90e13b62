package com.ixrotia.users;

/**
 * Exception that is thrown if a problem occurs making an object persist
 */

public class PersistificationException extends Exception {
    
    /**
     * Constructs a new PersistificationException without a detail message.
     */
    public PersistificationException() {
        // getMessage() returns null for exceptions built with this constructor.
        super();
    }
    
    /**
     * Constructs a new PersistificationException with a detail message.
     * @param msg - String detail message
     */
    public PersistificationException(String msg) {
        super(msg);
    }
    
    
}
