package com.garderen.portal.website.linking.external;

/**
 * Hands out the RemotePortalContext of a portal site location.
 */
public class RemotePortalContextFactory
{
    private RemotePortalContextFactory()
    {
    }

    public static RemotePortalContext getRemotePortalContext(PortalSiteLocation location)
    {
        if (location == null)
            throw new IllegalArgumentException("location can not be null");
        return new RemotePortalContext(location);
    }
}
