/*
 * Failure declared by DBManager.updateDocumentProperty. Its four constructors forward an optional
 * message and an optional nested exception to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotUpdateDocumentPropertiesException extends MetaStoreException {
    public CannotUpdateDocumentPropertiesException() {}
    public CannotUpdateDocumentPropertiesException(Exception nestedException) {super(nestedException);}
    public CannotUpdateDocumentPropertiesException(String message) {super(message);}
    public CannotUpdateDocumentPropertiesException(String message, Exception nestedException) {super(message, nestedException);}
}
