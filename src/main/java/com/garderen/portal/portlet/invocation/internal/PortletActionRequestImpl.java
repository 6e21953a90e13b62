/*
 * Action-request form of a portlet request; it adds nothing of its own and passes the portlet and
 * action context straight to PortletRequestImpl, only marking the object as a
 * PortletActionRequest.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletActionRequestContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;

/**
 * An implementation of the PortletActionRequest.
 * 
 * 
 */
public class PortletActionRequestImpl extends PortletRequestImpl implements
    PortletActionRequest {

  /**
   * Contructor.
   */
  public PortletActionRequestImpl(Portlet portlet,
      PortletActionRequestContext portalActionRequestContext) {
    super(portlet, portalActionRequestContext);
  }
}
