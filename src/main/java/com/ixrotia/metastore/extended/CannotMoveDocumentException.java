/*
 * Exception declared by ExtendedMetaStoreDocument.moveInto for failed moves; canMoveInto allows
 * checking first, and the constructors forward message and cause to MetaStoreException.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotMoveDocumentException extends MetaStoreException
{
    public CannotMoveDocumentException()
    {
        super();
    }

    public CannotMoveDocumentException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotMoveDocumentException(String message)
    {
        super(message);
    }

    public CannotMoveDocumentException(String message,
                                       Exception nestedException)
    {
        super(message, nestedException);
    }
}
