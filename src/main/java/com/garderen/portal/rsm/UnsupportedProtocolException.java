package com.garderen.portal.rsm;

/**
 * No remote session is offered for the requested protocol.
 */
public class UnsupportedProtocolException extends Exception {

    public UnsupportedProtocolException(String message) {
        super(message);
    }
}
