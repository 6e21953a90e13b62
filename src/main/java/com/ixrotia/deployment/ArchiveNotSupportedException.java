package com.ixrotia.deployment;

/**
 * The ArchiveNotSupportedException is thrown if an AbstractComponentArchive is attempted to be created based on an Archive 
 * format that is not supported.
 *
 */
public class ArchiveNotSupportedException extends ArchiveException
{

    /**
     * Constructor for ArchiveNotSupportedException
     */
    public ArchiveNotSupportedException ()
    {
        super();
    }

    /**
     * Constructor for ArchiveNotSupportedException
     * 
     * @param resource the the message associated with the exception
     */
    public ArchiveNotSupportedException (String resource)
    {
        // Despite its name, resource is the message text and is passed on unchanged.
        super(resource);
    }

    /**
     * Constructor for ArchiveNotSupportedException
     * 
     * @param nested the nested exception
     */
    public ArchiveNotSupportedException (Throwable nested)
    {
        super(nested);
    }

    /**
     * Constructor for ArchiveNotSupportedException
     * 
     * @param resource the the message associated with the exception
     * @param nested the nested exception
     */
    public ArchiveNotSupportedException (String resource, Throwable nested)
    {
        // This extends ArchiveException, so a catch for ArchiveException also takes this one;
        // catch it first to handle unsupported formats on their own.
        super(resource,nested);
    }
}
