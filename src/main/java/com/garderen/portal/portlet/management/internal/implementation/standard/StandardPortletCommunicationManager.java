/*
 * Lazily created singleton factory that wraps a PortletCommunicationContextSpi in a new
 * StandardPortletCommunicationContext on each request. It keeps no state beyond its own singleton
 * reference.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.garderen.portal.portlet.management.external.PortletCommunicationContext;
import com.garderen.portal.portlet.management.internal.implementation.PortletCommunicationManagerInternal;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;

public class StandardPortletCommunicationManager implements PortletCommunicationManagerInternal {

  //<editor-fold desc="Singleton Pattern">

  private static StandardPortletCommunicationManager singleton;

  /**
   * Synchronized so that concurrent first calls cannot each build an instance; the first caller
   * creates it and every later call returns that same object.
   */
  public synchronized static StandardPortletCommunicationManager getInstance() {
    if (singleton == null) {
      singleton = new StandardPortletCommunicationManager();
    }
    return singleton;
  }

  //</editor-fold>

  //<editor-fold desc="Constructor(s)">

  private StandardPortletCommunicationManager() {
  }


  //</editor-fold>

  //<editor-fold desc="PortletCommunicationManager Members">

  public PortletCommunicationContext createPortletCommunicationContext(PortletCommunicationContextSpi portletCommunicationContextSpi) {
    // Null is rejected here so the exception names this method; the context constructor would
    // reject it as well.
    if(portletCommunicationContextSpi == null) {
      throw new IllegalArgumentException("StandardPortletCommunicationManager.createPortletCommunicationContext(portletCommunicationContextSpi==NULL");
    }
    return new StandardPortletCommunicationContext(portletCommunicationContextSpi);
  }

  //</editor-fold>
}
