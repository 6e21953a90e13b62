package com.verity.index;

/**
 * Stand-in for the Verity K2 indexing error.
 */
public class IdxException extends Exception {

    public IdxException(String message) {
        super(message);
    }
}
