package com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.extension.wsrp.InvalidRegistrationException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerNotReachableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerOperationFailedException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.MissingRegistrationParametersException;

import java.util.Collection;
import java.util.List;

/**
 * One registration with one producer. getUID is suffixed to the producer ID to form portlet
 * handles, so a different UID yields different handles for every portlet in this registration.
 */
public interface WsrpPortletApplicationSpi
{
	/** Constants for reporting the producer type */
	public static final int PRODUCER_TYPE_BUILDER = 1;
	/**
	 * getProducerType returns one of these two values; no other producer type constant is defined
	 * here.
	 */
	public static final int PRODUCER_TYPE_OTHER = 2;
	
	/**
	 * Get the UID for this registration. The UID is suffixed to the producer ID
	 * to create portlet handles within this registration. The UID could match
	 * part of the producerWsdlURL or be a unique identifier from the user config
	 * 
	 * @return the UID string
	 */
	public String getUID();
	
	/**
	 * Sets the registration properties for a producer registration. This method may
	 * be given an empty collection. 
	 *
	 * @param registrationProperties A collection of registration properties
	 * @throws MissingRegistrationParametersException this exception can be thrown by
	 *		the provider WSDK if it feels that the registrationProperties are incomplete or
	 *		invalid. 
	 * @throws ProducerOperationFailedException The producer returned an error during registration
	 */
	public void setRegistrationProperties(Collection registrationProperties)
		throws MissingRegistrationParametersException, ProducerOperationFailedException, ProducerNotReachableException, PortletPersistenceException, InvalidRegistrationException;
		
	/**
	 * Get the RegistrationProperty
	 */
	public List getRegistrationProperties();
	
	/**
	 * Return the type of producer
	 */
	public int getProducerType();
}
