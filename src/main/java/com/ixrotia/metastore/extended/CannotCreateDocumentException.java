/*
 * MetaStoreException subtype for failures to create a document; DocumentAlreadyExistsException
 * narrows it, and each of the four constructors passes its message and nested exception unchanged
 * to the superclass.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;

public class CannotCreateDocumentException extends MetaStoreException
{
    public CannotCreateDocumentException()
    {
        super();
    }

    public CannotCreateDocumentException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotCreateDocumentException(String message)
    {
        super(message);
    }

    public CannotCreateDocumentException(String message,
                                         Exception nestedException)
    {
        super(message, nestedException);
    }
}
