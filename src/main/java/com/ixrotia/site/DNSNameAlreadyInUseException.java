/*
 * A ConstraintViolationException subtype, so callers that catch the parent, such as callers of
 * createSites, also catch it; the constructors only forward their arguments.
 */
package com.ixrotia.site;

public class DNSNameAlreadyInUseException extends ConstraintViolationException {

    public DNSNameAlreadyInUseException() {
        super();
    }

    public DNSNameAlreadyInUseException(Exception nestedException) {
        super(nestedException);
    }
    
    public DNSNameAlreadyInUseException(String message) {
        super(message);
    }
    
    public DNSNameAlreadyInUseException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
