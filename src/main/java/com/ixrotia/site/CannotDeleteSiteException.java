/*
 * Thrown when sites cannot be deleted, as DBManager.deleteSites declares; each constructor passes
 * its message and nested exception straight to SiteException.
 */
package com.ixrotia.site;

public class CannotDeleteSiteException extends SiteException {
    
    public CannotDeleteSiteException() {
        super();
    }

    public CannotDeleteSiteException(Exception nestedException) {
        super(nestedException);
    }
    
    public CannotDeleteSiteException(String message) {
        super(message);
    }
    
    public CannotDeleteSiteException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
