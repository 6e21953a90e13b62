/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

/**
 * Stand-in for the Ultraseek XPA error of a query that a collection cannot run.
 */
public class QueryNotSupportedException extends Exception {

    public QueryNotSupportedException(String message) {
        super(message);
    }
}
