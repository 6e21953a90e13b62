/*
 * Supplies a portlet's broadcasting and listening context names. It takes the current portlet
 * container from its factory, finds the application's info by name, and then reads the per-portlet
 * entry of the application's extension descriptor. Nothing is cached, so each call reads the
 * container again.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.jsrcontainer.external.VignettePortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.VignettePortletDescriptor;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;

import java.util.List;

public class JsrPortletCommunicationContext implements PortletCommunicationContextSpi
{
    /**
     * Used as the key for getApplicationInfo on every call.
     */
    private String    portletApplicationName;

    /**
     * Selects the per-portlet entry inside the application's extension descriptor.
     */
    private String    containerPortletName;

    public JsrPortletCommunicationContext(String portletApplicationName, String containerPortletName)
    {
        this.portletApplicationName = portletApplicationName;
        this.containerPortletName = containerPortletName;
    }

    /**
     * Returns null when the application has no extension descriptor or that descriptor has no
     * entry for containerPortletName; otherwise it returns whatever the portlet entry holds.
     */
    public String getBroadcastingContextName()
    {
        String broadcastingContextName = null;
        PortletContainer portletContainer = PortletContainerFactory.getInstance().getPortletContainer();
        PortletApplicationInfo portletApplicationInfo = portletContainer.getApplicationInfo(portletApplicationName);
        VignettePortletApplicationDescriptor vignettePortletApplicationDescriptor = portletApplicationInfo.getVignetteDescriptor();
        if (vignettePortletApplicationDescriptor != null)
        {
            VignettePortletDescriptor vignettePortletDescriptor = vignettePortletApplicationDescriptor.getVignettePortletDescriptor(containerPortletName);
            if (vignettePortletDescriptor != null)
            {
                broadcastingContextName = vignettePortletDescriptor.getBroadcastingContextName();
            }
        }
        return broadcastingContextName;
    }

    /**
     * Follows the same lookup chain as getBroadcastingContextName and returns the descriptor's
     * list as given, or null when either descriptor level is absent.
     */
    public List getListeningContextNames()
    {
        List listeningContextNames = null;
        PortletContainer portletContainer = PortletContainerFactory.getInstance().getPortletContainer();
        PortletApplicationInfo portletApplicationInfo = portletContainer.getApplicationInfo(portletApplicationName);
        VignettePortletApplicationDescriptor vignettePortletApplicationDescriptor = portletApplicationInfo.getVignetteDescriptor();
        if (vignettePortletApplicationDescriptor != null)
        {
            VignettePortletDescriptor vignettePortletDescriptor = vignettePortletApplicationDescriptor.getVignettePortletDescriptor(containerPortletName);
            if (vignettePortletDescriptor != null)
            {
                listeningContextNames = vignettePortletDescriptor.getListeningContextNames();
            }
        }
        return listeningContextNames;
    }
}
