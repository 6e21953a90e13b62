/*
 * Thrown when a prefix or URI has no registered mapping.
 */
package com.ixrotia.soap;

public class UnknownNamespaceException extends SOAPException {
    protected UnknownNamespaceException() {}
    public UnknownNamespaceException(String message) {
        super(message);
    }
}
