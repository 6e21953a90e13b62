/*
 * Failure declared by DBManager.getModifiedDateForDocument. Its four constructors forward an
 * optional message and an optional nested exception to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotLoadDocumentModifiedTimeException extends MetaStoreException {
    public CannotLoadDocumentModifiedTimeException() {}
    public CannotLoadDocumentModifiedTimeException(Exception nestedException) {super(nestedException);}
    public CannotLoadDocumentModifiedTimeException(String message) {super(message);}
    public CannotLoadDocumentModifiedTimeException(String message, Exception nestedException) {super(message, nestedException);}
}
