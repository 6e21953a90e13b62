/*
 * Thrown when sites cannot be created, as DBManager.createSites declares; each constructor passes
 * its message and nested exception straight to SiteException.
 */
package com.ixrotia.site;

public class CannotCreateSiteException extends SiteException {

    public CannotCreateSiteException() {
        super();
    }

    public CannotCreateSiteException(Exception nestedException) {
        super(nestedException);
    }
    
    public CannotCreateSiteException(String message) {
        super(message);
    }
    
    public CannotCreateSiteException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
