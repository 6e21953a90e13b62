/*
 * Eager singleton that holds a single InSerialPortletRequestBroker. Each getPortletRequestBroker
 * call returns that same broker instance.
 */
package com.garderen.portal.portlet.invocation.external;

import com.garderen.portal.portlet.invocation.internal.InSerialPortletRequestBroker;

public class PortletRequestBrokerFactory
{
    /**
     * Created once, together with the singleton, and shared by every caller.
     */
    private final PortletRequestBroker portletRequestBroker = new InSerialPortletRequestBroker();
    private static final PortletRequestBrokerFactory singletonInstance = new PortletRequestBrokerFactory();

    public static PortletRequestBrokerFactory getInstance()
    {
        return singletonInstance;
    }

    private PortletRequestBrokerFactory()
    {
    }

    public PortletRequestBroker getPortletRequestBroker()
    {
        return this.portletRequestBroker;
    }
}
