/*
 * Failure declared by both DBManager.updateDocument overloads. It forwards an optional message and
 * an optional nested cause to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotUpdateDocumentException extends MetaStoreException {
    public CannotUpdateDocumentException() {}
    public CannotUpdateDocumentException(Exception nestedException) {super(nestedException);}
    public CannotUpdateDocumentException(String message) {super(message);}
    public CannotUpdateDocumentException(String message, Exception nestedException) {super(message, nestedException);}
}
