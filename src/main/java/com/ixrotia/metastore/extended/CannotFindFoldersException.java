/*
 * Exception declared by the folder searches, the retrieveFolders methods and findFolders; it holds
 * no state beyond what its constructors forward to MetaStoreException.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotFindFoldersException extends MetaStoreException
{
    public CannotFindFoldersException()
    {
        super();
    }

    public CannotFindFoldersException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotFindFoldersException(String message)
    {
        super(message);
    }

    public CannotFindFoldersException(String message,
                                      Exception nestedException)
    {
        super(message, nestedException);
    }
}
