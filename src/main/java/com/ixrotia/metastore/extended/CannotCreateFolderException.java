/*
 * MetaStoreException subtype declared by ExtendedMetaStore.createRootFolder and extended by
 * FolderAlreadyExistsException; its constructors only forward an optional message and nested
 * exception to the matching superclass constructor.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotCreateFolderException extends MetaStoreException
{
    public CannotCreateFolderException()
    {
        super();
    }

    public CannotCreateFolderException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotCreateFolderException(String message)
    {
        super(message);
    }

    public CannotCreateFolderException(String message,
                                       Exception nestedException)
    {
        super(message, nestedException);
    }
}
