/*
 * Document lookup failure declared by the three DBManager getDocumentBy methods.
 * DocumentNotFoundException extends it, so catching this also catches not-found.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotLoadDocumentException extends MetaStoreException {
    public CannotLoadDocumentException() {}
    public CannotLoadDocumentException(Exception nestedException) {super(nestedException);}
    public CannotLoadDocumentException(String message) {super(message);}
    public CannotLoadDocumentException(String message, Exception nestedException) {super(message, nestedException);}
}
