/*
 * Exception for document contents that could not be read, thrown by each DocumentContents getter
 * from getBinaryStream to getWebData. Its constructors pass a message, a nested exception or both
 * to MetaStoreException.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.metastore.MetaStoreException;

public class CannotLoadDocumentContentsException extends MetaStoreException {

    public CannotLoadDocumentContentsException() {
        super();
    }

    public CannotLoadDocumentContentsException(Exception nestedException) {
        super(nestedException);
    }

    public CannotLoadDocumentContentsException(String message) {
        super(message);
    }

    public CannotLoadDocumentContentsException(String message, Exception nestedException) {
        super(message, nestedException);
    }
}
