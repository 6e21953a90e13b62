/*
 * Entry point for WSRP portlet applications. Consuming a producer and listing its registration
 * property descriptors are passed to the WsrpPortletApplicationManagerSpiImpl singleton, and a
 * consumed SPI is wrapped in a WsrpPortletApplicationImpl. getPortletApplication converts an
 * existing generic application, but only after comparing its service provider with the WSRP
 * provider. That provider is looked up by name in the PortletServiceProviderRegistry once, when
 * the class is initialised. If the lookup fails, class initialisation fails and the class cannot
 * be used.
 */
package com.garderen.portal.portlet.management.internal.implementation.extension.wsrp;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerNotReachableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerOperationFailedException;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletApplication;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletApplicationManager;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.MissingRegistrationParametersException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;

import java.util.Collection;
import java.util.List;

/**
 * The internal implementation of the WsrpPortletApplicationManager interface.
 */

public class WsrpPortletApplicationManagerImpl implements WsrpPortletApplicationManager {
  /**
   * Shared logger, used here only when the provider lookup during class initialisation fails.
   */
  private static final LogWrapper LOG = new LogWrapper(WsrpPortletApplicationManagerImpl.class, "com.garderen.portal.portlet.management.internal.implementation.extension.wsrp");

  /**
   * Resolved during static initialisation; if initialize throws, the JVM raises
   * ExceptionInInitializerError and later uses of the class fail with NoClassDefFoundError.
   */
  private static final PortletServiceProvider PROVIDER = initialize();

  public WsrpPortletApplication consumeProducer(String producerURL, String name, String description, Collection registrationPropertiesSettings) throws ProducerNotReachableException, MissingRegistrationParametersException, ProducerOperationFailedException, PortletPersistenceException {

    WsrpPortletApplicationManagerSpi wsrpPortletApplicationManager = getWsrpPortletApplicationManagerSpi();

    // The SPI does the work of consuming the producer; its result is wrapped as is, with no
    // further checks.
    WsrpPortletApplicationSpi portletApplicationSpi = wsrpPortletApplicationManager.consumeProducer(producerURL, name, description, registrationPropertiesSettings);

    return new WsrpPortletApplicationImpl(portletApplicationSpi);
  }

  public List getRegistrationPropertyDescriptors(String producerURL) throws ProducerNotReachableException, ProducerOperationFailedException {

    WsrpPortletApplicationManagerSpi wsrpPortletApplicationManager = getWsrpPortletApplicationManagerSpi();

    // The descriptor list from the SPI is returned unchanged.
    return wsrpPortletApplicationManager.getRegistrationPropertyDescriptors(producerURL);
  }

  /**
   *
   * @param portletApplication
   * @return the WsrpPortletApplication
   */
  public WsrpPortletApplication getPortletApplication(PortletApplication portletApplication) {
    //Throw NullPointerException if parameter is missing
    if (portletApplication == null) {
      // A null argument is rejected before its service provider is read.
      throw new NullPointerException("WsrpPortletApplicationManagerSpiIm.getPortletApplication(portletApplication=NULL)");
    }

    //Determine if the application is a WSRP Portlet Application
    PortletServiceProvider portletServiceProvider = portletApplication.getPortletServiceProvider();
    // WSRP membership is decided by equals against the cached provider; an application whose
    // provider is null raises NullPointerException on this line.
    boolean isWsrpProvider = portletServiceProvider.equals(PROVIDER);

    //Throw IllegalArgumentException if this is not a WSRP portlet application
    if (!isWsrpProvider) {
      // Non-WSRP applications are refused here, before any cast of their SPI.
      throw new IllegalArgumentException("WsrpPortletApplicationManagerSpiIm.getPortletApplication(portletApplication is not a WSRP Portlet Application){}");
    }

    // Reached only when the provider matched; the constructor then casts the application's SPI to
    // the WSRP SPI type.
    return new WsrpPortletApplicationImpl(portletApplication);
  }

  private WsrpPortletApplicationManagerSpi getWsrpPortletApplicationManagerSpi() {
    // The singleton is fetched on each call rather than stored in a field.
    return WsrpPortletApplicationManagerSpiImpl.getInstance();
  }

  //Get the WSRP service provider
  private static PortletServiceProvider initialize() {

    // If the registry reports the provider as missing, the exception is logged as a warning and
    // control falls through to the IllegalStateException below.
    try {
      //Get the Portlet Registry
      PortletServiceProviderRegistry portletServiceProviderRegistry = PortletServiceProviderRegistry.getInstance();
      //Using the Service Provider registry Get the WSRP provider
      PortletServiceProvider portletServiceProvider = portletServiceProviderRegistry.getPortletServiceProviderByName("WSRP");
      //Return the WSRP provider
      return portletServiceProvider;

    } catch (PortletResourceNotFoundException prnfex) {
      LOG.warning(prnfex);
    }

    // Reached only after the lookup threw, so initialise never completes normally without a
    // successful lookup.
    throw new IllegalStateException("JsrPortletManager.initialize(). The Jsr Portlet System is in an invalid state. Could not retrieve the Jsr Provider from the Portlet Registry.");
  }
}
