package com.ixrotia.portalbeans;

/** Use this class to represent a security violation on a PortalBean operation. */
public class PortalBeanSecurityException extends PortalBeanException
{
    /**
     * Extends PortalBeanException, so handlers for that type also catch this one.
     */
    public PortalBeanSecurityException()
    {
        super();
    }

    public PortalBeanSecurityException(String msg)
    {
        super(msg);
    }
}
