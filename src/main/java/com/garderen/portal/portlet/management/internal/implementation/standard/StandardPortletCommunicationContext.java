/*
 * Wraps a PortletCommunicationContextSpi behind the external PortletCommunicationContext
 * interface. Each query goes straight to the wrapped SPI, and a missing list of listening names is
 * replaced with an empty one.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.garderen.portal.portlet.management.external.PortletCommunicationContext;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;

import java.util.ArrayList;
import java.util.List;

public class StandardPortletCommunicationContext implements PortletCommunicationContext {

  /**
   * Set only by the constructor, which rejects null, so the getters below can use it without their
   * own null check.
   */
  private PortletCommunicationContextSpi portletCommunicationContextSpi;

  //<editor-fold desc="Constructor(s)">

  public StandardPortletCommunicationContext(PortletCommunicationContextSpi portletCommunicationContextSpi) {
    if(portletCommunicationContextSpi == null) {
      throw new IllegalArgumentException("StandardPortletCommunicationContext(portletCommunicationContextSpi==NULL");
    }
    this.portletCommunicationContextSpi = portletCommunicationContextSpi;
  }

  //</editor-fold>

  //<editor-fold desc="PortletCommunicationContext Members">

  public String getBroadcastingContextName() {
    return portletCommunicationContextSpi.getBroadcastingContextName();
  }

  /**
   * Callers always receive a list: a null from the SPI becomes a new empty ArrayList, and a
   * non-null list is returned as the same reference the SPI gave.
   */
  public List getListeningContextNames() {
    List portletNames = portletCommunicationContextSpi.getListeningContextNames();
    if(portletNames == null) {
      portletNames = new ArrayList();
    }
    return portletNames;
  }

  //</editor-fold>
}
