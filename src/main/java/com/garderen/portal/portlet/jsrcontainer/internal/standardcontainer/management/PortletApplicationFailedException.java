package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.ixrotia.common.internal.WrapperException;

/**
 * Signals that an attempt to start an application has failed.
 *
 */
public class PortletApplicationFailedException  extends WrapperException
{
    /**
     * Carries only a message. Use the two-argument form to keep the underlying cause.
     */
    public PortletApplicationFailedException(String message)
    {
        super(message);
    }

    public PortletApplicationFailedException(String message, Throwable nestedException)
    {
        super(message, nestedException);
    }
}
