/*
 * Exception for document contents that could not be written, thrown by setType and each
 * setContents variant of DocumentContents. Its constructors pass a message, a nested exception or
 * both to MetaStoreException.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.metastore.MetaStoreException;

public class CannotUpdateDocumentContentsException extends MetaStoreException {

    public CannotUpdateDocumentContentsException() {
        super();
    }

    public CannotUpdateDocumentContentsException(Exception nestedException) {
        super(nestedException);
    }

    public CannotUpdateDocumentContentsException(String message) {
        super(message);
    }

    public CannotUpdateDocumentContentsException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
