package com.garderen.portal.rsm;

/**
 * A remote request did not finish within its timeout.
 */
public class TimeoutException extends Exception {

    public TimeoutException(String message) {
        super(message);
    }
}
