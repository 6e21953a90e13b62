/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

/**
 * Stand-in for the Ultraseek XPA error raised while reading results.
 */
public class XPARuntimeException extends RuntimeException {

    public XPARuntimeException(String message) {
        super(message);
    }
}
