package com.garderen.portal.portlet.management.internal.implementation.extension.portalbean;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortlet;

/**
 * Portal Bean view over a Portlet. The wrapped portlet is set once and is never null.
 */
public class PortalBeanPortletImpl implements PortalBeanPortlet {

  private Portlet portlet;
  /**
   * Constructor for PortalBeanPortletImpl.
   * @param portlet the Portlet to wrap
   */
  public PortalBeanPortletImpl(Portlet portlet) {
    if (portlet == null) {
      throw new NullPointerException("PortalBeanPortletImpl.PortalBeanPortletImpl(portabeanPortletSpi=NULL){}");
    }

    this.portlet = portlet;
  }
  /**
   * Returns the Portlet that this object wraps
   */
  public Portlet getPortlet() {
    return this.portlet;
  }

}
