/*
 * Failure type for site operations; each constructor forwards its optional message and optional
 * wrapped cause to WrapperException unchanged.
 */
package com.ixrotia.site;

import com.ixrotia.common.internal.WrapperException;

public class SiteException extends WrapperException
{

    public SiteException()
    {
    }

    public SiteException(Exception wrapped)
    {
        super(wrapped);
    }

    public SiteException(String message)
    {
        super(message);
    }

    public SiteException(String message, Exception wrapped)
    {
        super(message, wrapped);
    }
}
