/*
 * Thrown when a site cannot be loaded by DBManager's lookup methods; each constructor passes its
 * message and nested exception straight to SiteException.
 */
package com.ixrotia.site;

public class CannotLoadSiteException extends SiteException {
    
    public CannotLoadSiteException() {
        super();
    }

    public CannotLoadSiteException(Exception nestedException) {
        super(nestedException);
    }
    
    public CannotLoadSiteException(String message) {
        super(message);
    }
    
    public CannotLoadSiteException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
