/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.index;

/**
 * Stand-in for the Verity K2 indexing error.
 */
public class IdxException extends Exception {

    public IdxException(String message) {
        super(message);
    }
}
