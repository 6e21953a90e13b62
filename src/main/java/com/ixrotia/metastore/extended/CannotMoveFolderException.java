/*
 * Exception declared by ExtendedMetaStoreFolder.moveInto for failed folder moves; its four
 * constructors differ only in which of message and nested exception they pass on to
 * MetaStoreException.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotMoveFolderException extends MetaStoreException
{
    public CannotMoveFolderException()
    {
        super();
    }

    public CannotMoveFolderException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotMoveFolderException(String message)
    {
        super(message);
    }

    public CannotMoveFolderException(String message,
                                     Exception nestedException)
    {
        super(message, nestedException);
    }
}
