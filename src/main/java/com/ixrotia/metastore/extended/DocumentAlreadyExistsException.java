/*
 * Narrower CannotCreateDocumentException, so handlers for any document-creation failure also catch
 * it; its constructors forward message and nested exception through that parent to
 * MetaStoreException.
 */
package com.ixrotia.metastore.extended;

public class DocumentAlreadyExistsException extends CannotCreateDocumentException
{
    public DocumentAlreadyExistsException()
    {
        super();
    }

    public DocumentAlreadyExistsException(Exception nestedException)
    {
        super(nestedException);
    }

    public DocumentAlreadyExistsException(String message)
    {
        super(message);
    }

    public DocumentAlreadyExistsException(String message,
                                          Exception nestedException)
    {
        super(message, nestedException);
    }
}
