/*
 * Declares a WSRP portlet application with a UID, an int producer type and registration
 * properties. Replacing the properties can fail for missing parameters, producer errors, an
 * unreachable producer, persistence or an invalid registration.
 */
package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.MissingRegistrationParametersException;

import java.util.Collection;
import java.util.List;

public interface WsrpPortletApplication
{

    /**
     * Producer type codes, with distinct values 1 and 2.
     */
    public static final int PRODUCER_TYPE_BUILDER = 1;
    public static final int PRODUCER_TYPE_OTHER = 2;

    public String getUID();

    public void setRegistrationProperties(Collection registrationProperties)
            throws MissingRegistrationParametersException, ProducerOperationFailedException,
            ProducerNotReachableException, PortletPersistenceException, InvalidRegistrationException;

    public List getRegistrationProperties();

    public int getProducerType();

}
