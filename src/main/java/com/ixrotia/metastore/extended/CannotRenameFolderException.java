/*
 * Exception declared by ExtendedMetaStoreFolder.rename for folder renames that fail; like the
 * other metastore exceptions here it carries no fields and just relays message and cause to
 * MetaStoreException.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotRenameFolderException extends MetaStoreException
{
    public CannotRenameFolderException()
    {
        super();
    }

    public CannotRenameFolderException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotRenameFolderException(String message)
    {
        super(message);
    }

    public CannotRenameFolderException(String message,
                                       Exception nestedException)
    {
        super(message, nestedException);
    }
}
