package com.garderen.portal.portlet.invocation.external;

/**
 *  Use PortletRequestBrokerFactory to get your underlying request broker.
 */
public abstract class PortletRequestBroker
{
    /**
     * render returns results per portlet. processAction returns nothing.
     */
    public abstract PortletDisplayRequestResult render(PortletDisplayRequestContext requestContext);

    public abstract void processAction(PortletActionRequestContext requestContext);
}
