package com.ixrotia.segment.external.cps;

/**
 * Thrown when the user or the segments to test cannot be read.
 */
public class CannotFindResourceException extends Exception {

    public CannotFindResourceException(String message) {
        super(message);
    }
}
