/*
 * Wraps a provider-side PortletCommunicationContextSpi in the external
 * PortletCommunicationContext; this one factory method is the whole contract.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.garderen.portal.portlet.management.external.PortletCommunicationContext;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;

public interface PortletCommunicationManagerInternal {

    PortletCommunicationContext createPortletCommunicationContext(
        PortletCommunicationContextSpi portletCommunicationContextSpi);
}
