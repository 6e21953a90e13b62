/*
 * Exposes a WSRP portlet application by forwarding every call to a WsrpPortletApplicationSpi held
 * in a final field. Both constructors are package-private, so instances come only from this
 * package. One constructor takes the SPI directly; the other extracts it from a generic
 * PortletApplication through two casts. Registration properties are read and written through the
 * SPI, and the setter passes on the SPI's producer and registration exceptions.
 */
package com.garderen.portal.portlet.management.internal.implementation.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.extension.wsrp.InvalidRegistrationException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerNotReachableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerOperationFailedException;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletApplication;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationInternal;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.MissingRegistrationParametersException;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;

import java.util.Collection;
import java.util.List;

/**
 * Internal implementation of the WsrpPortletApplication interface.
 */
public class WsrpPortletApplicationImpl implements WsrpPortletApplication {

    /**
     * Fixed at construction; each public method delegates to it.
     */
    private final WsrpPortletApplicationSpi portletApplicationSpi;

    public String getUID(){
      return this.portletApplicationSpi.getUID();
    }

    WsrpPortletApplicationImpl(WsrpPortletApplicationSpi applicationSpi) {
        this.portletApplicationSpi = applicationSpi;
    }

    WsrpPortletApplicationImpl(PortletApplication portletApplication) {
        // The application must implement PortletApplicationInternal and carry a
        // WsrpPortletApplicationSpi, or a ClassCastException is raised.
        this.portletApplicationSpi = (WsrpPortletApplicationSpi) 
                ((PortletApplicationInternal) portletApplication).getPortletApplicationSpi();
    }

    public void setRegistrationProperties(Collection registrationPropertySettings) 
            throws MissingRegistrationParametersException, 
                   ProducerOperationFailedException, 
                   ProducerNotReachableException,
                   PortletPersistenceException,
                   InvalidRegistrationException {
  
      // The SPI applies the new settings; any failure reaches the caller as one of the declared
      // exceptions, unhandled here.
      this.portletApplicationSpi.setRegistrationProperties(registrationPropertySettings);
    }

    public List getRegistrationProperties() {
      // The list comes straight from the SPI.
      return this.portletApplicationSpi.getRegistrationProperties();
    }

    public int getProducerType() {
      return this.portletApplicationSpi.getProducerType();
    }
  }
