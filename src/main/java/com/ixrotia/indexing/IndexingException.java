/*
 * Indexing-specific form of SearchException. Every constructor funnels into the three-argument
 * one, which builds the message with the inherited getMessageFromText and keeps the cause in
 * nestedException.
 */
package com.ixrotia.indexing;

public class IndexingException extends SearchException {
    public IndexingException() {
        this((Exception) null);
    }

    public IndexingException(Throwable ex) {
        this(null, null, ex);
    }

    public IndexingException(String message) {
        this(message, null);
    }

    public IndexingException(String message, Throwable cause) {
        this(message, null, cause);
    }

    public IndexingException(String messageFormat, Object[] args, Throwable cause) {
        super(getMessageFromText(messageFormat, args, cause));
        nestedException = cause;
    }
}
