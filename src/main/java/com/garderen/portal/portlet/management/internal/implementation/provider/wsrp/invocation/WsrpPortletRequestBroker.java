/*
 * Contract for objects that carry out the markup exchange with a remote WSRP producer for a portal
 * render. preRender and render both receive the portlet provider plus the portal render request
 * and response. Only render returns the producer's MarkupResponse. WsrpPortletRequestBrokerFactory
 * chooses the implementation.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletTimedOutException;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;

import oasis.names.tc.wsrp.v1.types.MarkupResponse;

public interface WsrpPortletRequestBroker {
    /**
     * Called ahead of render for the same request; it returns nothing, so any result must be kept
     * by the implementation or passed through the arguments.
     */
    void preRender(WsrpPortletSpiImpl wsrpPortlet, PortletRenderRequest portletRequest, PortletRenderResponse portletResponse)
            throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException,
            PortletTimedOutException;

    /**
     * Returns the producer's markup response; failures surface as the declared unavailable,
     * invocation, persistence or timeout exceptions.
     */
    MarkupResponse render(WsrpPortletSpiImpl wsrpPortlet, PortletRenderRequest portletRequest,
            PortletRenderResponse portletResponse) throws PortletUnavailableException, PortletInvocationException,
            PortletPersistenceException, PortletTimedOutException;
}
