package com.garderen.portal.portlet.management.internal.implementation.extension.portalbean;

import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletType;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.portalbean.PortalBeanPortletTypeSpi;

public class PortalBeanPortletTypeImpl implements PortalBeanPortletType {

  private PortletType portletType;
  /**
   * Constructor for PortalBeanPortletTypeImpl.
   * @param portletType the PortletType to wrap
   */
  public PortalBeanPortletTypeImpl(PortletType portletType) {
    // Unlike the JSR and WSRP type wrappers, this constructor accepts null. getPortletType then
    // returns null and getVersion throws NullPointerException.
    this.portletType = portletType;
  }

  /**
   * Returns the PortletType that this object wraps.
   */
  public PortletType getPortletType() {
    return this.portletType;
  }

  /**
   * Returns the version of this Portal Bean.
   */
  public String getVersion() {
        /**
         * Get the PortalBeanPortletType spi from the portletType implementation
         */
        PortletTypeSpi portletTypeSpi = ((PortletTypeInternal) portletType).getPortletTypeSpi();
        // Requires a PortletTypeInternal backed by a PortalBeanPortletTypeSpi. Anything else
        // throws ClassCastException.
        PortalBeanPortletTypeSpi portalbeanPortletTypeSpi  = (PortalBeanPortletTypeSpi)portletTypeSpi;
        return portalbeanPortletTypeSpi.getVersion();
  }

}
