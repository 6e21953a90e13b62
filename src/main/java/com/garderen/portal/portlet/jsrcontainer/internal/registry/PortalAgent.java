package com.garderen.portal.portlet.jsrcontainer.internal.registry;

/**
 * The portal's side of the registry: told when a portlet application starts or stops.
 */
public interface PortalAgent
{
    public void portletApplicationStarted(PortletApplicationEvent event);

    public void portletApplicationStopped(PortletApplicationEvent event);
}
