/*
 * Failure declared by DBManager.loadDocumentProperties. Its four constructors forward an optional
 * message and an optional nested exception to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotLoadDocumentPropertiesException extends MetaStoreException {
    public CannotLoadDocumentPropertiesException() {}
    public CannotLoadDocumentPropertiesException(Exception nestedException) {super(nestedException);}
    public CannotLoadDocumentPropertiesException(String message) {super(message);}
    public CannotLoadDocumentPropertiesException(String message, Exception nestedException) {super(message, nestedException);}
}
