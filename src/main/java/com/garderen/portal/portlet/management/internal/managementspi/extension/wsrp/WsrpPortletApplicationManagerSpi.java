package com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerNotReachableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerOperationFailedException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.MissingRegistrationParametersException;

import java.util.Collection;
import java.util.List;

/**
 * Registration runs in two steps. First call getRegistrationPropertyDescriptors to learn which
 * properties to ask the user for. Then pass the answers, or properties kept from an earlier
 * consumeProducer call, to consumeProducer. The descriptor list may be empty, so
 * registrationProperties may be empty too. Both methods use raw collections, so elements must be
 * cast by the caller.
 */
public interface WsrpPortletApplicationManagerSpi
{
	/**
	 * Configure a Producer in the WSRP 2 path.
	 *
	 * @param producerHandle the remote producer ID
	 * @param producerWsdl the producer WSDL URL
	 * @param portalID the remote portal ID
	 * @param registrationProperties a property set which either contains the registration properties
	 *		for this producer from a previous consumeProducer() call or user input after the
	 *		getRegistrationPropertyDescriptor() call has been made and the user was asked
	 *		to configure the registration properties
	 * @throws ProducerNotReachableException the producer could not be contacted to call
	 *		getRegistrationPropertyDescriptor()
	 * @throws MissingRegistrationParametersException this exception can be thrown by
	 *		the provider WSDK if it feels that the registrationProperties are incomplete or
	 *		invalid. It is okay to just leave this out here.
	 * @throws ProducerOperationFailedException The producer returned an error during registration
	 * @return an instance of a WsrpPortletApplicationSpi representing the newly created registration
	 */
	public WsrpPortletApplicationSpi consumeProducer(String producerHandle, String producerWsdl, String portalID, Collection registrationProperties)
		throws ProducerNotReachableException, MissingRegistrationParametersException, ProducerOperationFailedException, PortletPersistenceException;
	
	/**
	 * Get the registration property descriptors of a producer.
	 *
	 * @param producerWsdl the producer WSDL URL
	 * @throws ProducerNotReachableException the producer could not be contacted
	 * @throws ProducerOperationFailedException The producer returned an error
	 * @return a List of RegistrationPropertyDescriptor objects to be used for local registration
	 * generation on the portal's side. This list may be empty
	 */
	public List getRegistrationPropertyDescriptors(String producerWsdl)
		throws ProducerNotReachableException, ProducerOperationFailedException;
}
