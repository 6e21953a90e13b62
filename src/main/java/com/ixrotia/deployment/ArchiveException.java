package com.ixrotia.deployment;

import com.ixrotia.common.internal.WrapperException;

/**
 * The ArchiveException is thrown if there is a problem concerning the underlying data or structure of an AbstractComponentArchive.
 */
public class ArchiveException extends WrapperException
{
    /**
     * Constructor for ArchiveException
     */
    public ArchiveException ()
    {
        super();
    }

    /**
     * Constructor for ArchiveException
     * 
     * @param s the message associated with the ArchiveException
     */
    public ArchiveException (String s)
    {
        super(s);
    }

    /**
     * Constructor for ArchiveException
     * 
     * @param nested the original exception
     */
    public ArchiveException (Throwable nested)
    {
        super(nested);
    }

    /**
     * Constructor for ArchiveException
     * 
     * @param s the message to accompany this exception
     * @param nested the nested exception
     */
    public ArchiveException (String s, Throwable nested)
    {
        // All four constructors only pass their arguments to WrapperException; this form keeps
        // both a message and the underlying failure.
        super(s,nested);
    }
}
