package com.verity.xmit;

/**
 * Stand-in for the Verity K2 transport error.
 */
public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
