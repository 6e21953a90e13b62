/*
 * Exception declared by ExtendedMetaStoreFolder.deleteWithChangeSet for folder deletion failures;
 * it adds no state, and its constructors hand the optional message and nested exception straight
 * to MetaStoreException.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotDeleteFolderException extends MetaStoreException
{
    public CannotDeleteFolderException()
    {
        super();
    }

    public CannotDeleteFolderException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotDeleteFolderException(String message)
    {
        super(message);
    }

    public CannotDeleteFolderException(String message,
                                       Exception nestedException)
    {
        super(message, nestedException);
    }
}
