/*
 * Exception for document contents that could not be deleted, as thrown by DocumentContents.delete.
 * Its constructors pass a message, a nested exception or both to MetaStoreException.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.metastore.MetaStoreException;

public class CannotDeleteDocumentContentsException extends MetaStoreException {

    public CannotDeleteDocumentContentsException() {
        super();
    }

    public CannotDeleteDocumentContentsException(Exception nestedException) {
        super(nestedException);
    }

    public CannotDeleteDocumentContentsException(String message) {
        super(message);
    }

    public CannotDeleteDocumentContentsException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
