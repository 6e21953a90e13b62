/*
 * Exception declared by ExtendedMetaStoreDocument.deleteWithChangeSet, so callers can catch
 * document deletion failures apart from other MetaStoreException cases; constructors forward
 * message and cause unchanged to the superclass.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotDeleteDocumentException extends MetaStoreException
{
    public CannotDeleteDocumentException()
    {
        super();
    }

    public CannotDeleteDocumentException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotDeleteDocumentException(String message)
    {
        super(message);
    }

    public CannotDeleteDocumentException(String message,
                                         Exception nestedException)
    {
        super(message, nestedException);
    }
}
