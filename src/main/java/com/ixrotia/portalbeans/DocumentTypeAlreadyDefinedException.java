/*
 * A checked exception that only carries a caller-supplied message.
 */
package com.ixrotia.portalbeans;

public class DocumentTypeAlreadyDefinedException
    extends Exception
{

    public DocumentTypeAlreadyDefinedException(String message)
    {
        super(message);
    }
}
