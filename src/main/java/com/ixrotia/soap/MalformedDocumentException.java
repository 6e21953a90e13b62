/*
 * A SOAPException subtype carrying only a message, with no fault code.
 */
package com.ixrotia.soap;

public class MalformedDocumentException extends SOAPException {
    protected MalformedDocumentException() {}
    public MalformedDocumentException(String message) {
        super(message);
    }    
}
