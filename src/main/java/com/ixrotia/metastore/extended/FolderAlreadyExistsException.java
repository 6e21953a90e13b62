/*
 * Narrower CannotCreateFolderException, caught by any handler for folder-creation failures; its
 * four constructors pass message and nested exception up through that parent unchanged.
 */
package com.ixrotia.metastore.extended;

public class FolderAlreadyExistsException extends CannotCreateFolderException
{
    public FolderAlreadyExistsException()
    {
        super();
    }

    public FolderAlreadyExistsException(Exception nestedException)
    {
        super(nestedException);
    }

    public FolderAlreadyExistsException(String message)
    {
        super(message);
    }

    public FolderAlreadyExistsException(String message,
                                        Exception nestedException)
    {
        super(message, nestedException);
    }
}
