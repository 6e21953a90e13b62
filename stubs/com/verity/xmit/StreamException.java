/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.xmit;

/**
 * Stand-in for the Verity K2 transport error.
 */
public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
