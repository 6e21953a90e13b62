/*
 * Declares the WSRP application manager. Registration property descriptors can be fetched for a
 * producer URL. consumeProducer takes a URL, name, description and registration properties and
 * returns a WsrpPortletApplication. getPortletApplication gives the WSRP view of a plain
 * PortletApplication.
 */
package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.MissingRegistrationParametersException;

import java.util.Collection;
import java.util.List;

public interface WsrpPortletApplicationManager
{

    /**
     * The raw Collection leaves the element type unchecked by the compiler.
     */
    public WsrpPortletApplication consumeProducer(String url, String producerName, String producerDescription, Collection registrationProperties)
    throws ProducerNotReachableException, MissingRegistrationParametersException, ProducerOperationFailedException, PortletPersistenceException;

    public List getRegistrationPropertyDescriptors(String producerURL)
    throws ProducerNotReachableException, ProducerOperationFailedException;

    public WsrpPortletApplication getPortletApplication(PortletApplication wsrpPortletApplication);

}
