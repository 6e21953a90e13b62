/*
 * Checked exception for association failures, with or without a message.
 */
package com.ixrotia.association;

public class AssociationException
        extends Exception
{

    public AssociationException()
    {
    }

    public AssociationException(String errorMessage)
    {
        super(errorMessage);
    }
}
