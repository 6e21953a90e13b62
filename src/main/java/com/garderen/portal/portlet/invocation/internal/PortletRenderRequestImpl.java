package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;

/**
 * An internal implementation of the PortletRenderRequest interface. Provides all of the necessary information that should be
 * provided to a Portlet when it is being rendered.
 * 
 * 
 */
public class PortletRenderRequestImpl extends PortletRequestImpl implements
    PortletRenderRequest {

  private final PortletDisplayRequestContext portletDisplayRequestContext;
  private final Portlet portletBeingRendered;

  /**
   * Contructor.
   * 
   * @param portlet
   *          The portlet data of the portlet being rendered.
   * @param portletDisplayRequestContext
   *          Context of the current display request.
   */
  PortletRenderRequestImpl(Portlet portlet, PortletDisplayRequestContext portletDisplayRequestContext) {
    // Portlet and context are also kept here because these methods need the display-specific
    // context type.
    super(portlet, portletDisplayRequestContext);
    portletBeingRendered = portlet;
    this.portletDisplayRequestContext = portletDisplayRequestContext;
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest#getNonTargetedURIState()
   */
  public String getNonTargetedURIState() {
    // URI state of every portlet except the one being rendered.
    return portletDisplayRequestContext.getAllURIStateWithoutPortlet(portletBeingRendered);
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest#getRenderTimeout()
   */
  public int getRenderTimeout() {
    // The timeout comes from the portlet itself, in seconds, and not from the request.
    return portletBeingRendered.getTimeoutInSeconds();
  }
}
