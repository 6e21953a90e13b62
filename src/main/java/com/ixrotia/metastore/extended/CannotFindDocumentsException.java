/*
 * Exception declared by every document search in ExtendedMetaStore and ExtendedMetaStoreFolder,
 * the retrieveDocuments methods and findDocuments; constructors pass the message and nested
 * exception to MetaStoreException unchanged.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotFindDocumentsException extends MetaStoreException
{
    public CannotFindDocumentsException()
    {
        super();
    }

    public CannotFindDocumentsException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotFindDocumentsException(String message)
    {
        super(message);
    }

    public CannotFindDocumentsException(String message,
                                        Exception nestedException)
    {
        super(message, nestedException);
    }
}
