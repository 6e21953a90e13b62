package com.garderen.portal.portlet.jsrcontainer.internal.registry;

/**
 * A portlet application started or stopped, named by its context root (without the leading
 * slash).
 */
public class PortletApplicationEvent
{
    private final String contextRoot;

    public PortletApplicationEvent(String contextRoot)
    {
        this.contextRoot = contextRoot;
    }

    public String getContextRoot()
    {
        return contextRoot;
    }
}
