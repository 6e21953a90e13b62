package com.ultraseek.xpa.search;

/**
 * Stand-in for the Ultraseek XPA error raised while reading results.
 */
public class XPARuntimeException extends RuntimeException {

    public XPARuntimeException(String message) {
        super(message);
    }
}
