/*
 * A SiteException subtype that createSites declares alongside CannotCreateSiteException; each
 * constructor forwards its message and nested exception unchanged.
 */
package com.ixrotia.site;

public class ConstraintViolationException extends SiteException {
    
    public ConstraintViolationException() {
        super();
    }

    public ConstraintViolationException(Exception nestedException) {
        super(nestedException);
    }
    
    public ConstraintViolationException(String message) {
        super(message);
    }
    
    public ConstraintViolationException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
