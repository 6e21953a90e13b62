/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.index;

/**
 * Stand-in for the Verity K2 indexing status: code 0 for success.
 */
public class IdxError {

    private int code;
    private String message;

    IdxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        return code + ": " + message;
    }
}
