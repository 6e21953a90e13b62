package com.ixrotia.portalbeans;

import com.ixrotia.common.internal.WrapperException;

/**
 * Use this class to represent a exception involving a PortalBean.
 */
public class PortalBeanException extends WrapperException
{
    public PortalBeanException()
    {
        super();
    }

    public PortalBeanException(String msg)
    {
        super(msg);
    }
    
    /**
     * Keeps rootException alongside the message through WrapperException; the other constructors
     * pass no root exception.
     */
    public PortalBeanException(String msg, Exception rootException)
    {
        super(msg, rootException);
    }
}
