package com.garderen.portal.website.admin.external.component;

import com.ixrotia.common.internal.WrapperException;

/**
 * Thrown when an admin console component, or a part of it, cannot be found or read.
 */
public class ComponentException extends WrapperException
{
    public ComponentException(String message)
    {
        super(message);
    }

    public ComponentException(String message, Throwable nestedException)
    {
        super(message, nestedException);
    }
}
