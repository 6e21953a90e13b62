/*
 * Exception declared by ExtendedMetaStoreDocument.rename; callers can query canRename beforehand,
 * and each constructor forwards its optional message and nested exception unchanged to the
 * MetaStoreException constructor of the same shape.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotRenameDocumentException extends MetaStoreException
{
    public CannotRenameDocumentException()
    {
        super();
    }

    public CannotRenameDocumentException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotRenameDocumentException(String message)
    {
        super(message);
    }

    public CannotRenameDocumentException(String message,
                                         Exception nestedException)
    {
        super(message, nestedException);
    }
}
