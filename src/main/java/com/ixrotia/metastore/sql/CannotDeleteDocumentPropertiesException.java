/*
 * Failure of document property removal, declared by DBManager.deleteDocumentProperty and
 * clearDocumentProperties. Its message and nested cause pass straight to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotDeleteDocumentPropertiesException extends MetaStoreException {
    public CannotDeleteDocumentPropertiesException() {}
    public CannotDeleteDocumentPropertiesException(Exception nestedException) {super(nestedException);}
    public CannotDeleteDocumentPropertiesException(String message) {super(message);}
    public CannotDeleteDocumentPropertiesException(String message, Exception nestedException) {super(message, nestedException);}
}
