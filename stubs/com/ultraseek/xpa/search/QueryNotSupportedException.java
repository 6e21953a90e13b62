package com.ultraseek.xpa.search;

/**
 * Stand-in for the Ultraseek XPA error of a query that a collection cannot run.
 */
public class QueryNotSupportedException extends Exception {

    public QueryNotSupportedException(String message) {
        super(message);
    }
}
