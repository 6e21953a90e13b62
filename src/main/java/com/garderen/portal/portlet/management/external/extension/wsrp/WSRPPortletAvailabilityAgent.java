package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletType;

/**
 * An agent that updates the availability of Portlet instances and Portlet type definitions during their retrieval.
 *
 */
public interface WSRPPortletAvailabilityAgent {

    /**
     * Performs the availability update during the retrieval of a single given Portlet instance.
     *
     * @param portlet
     *            the Portlet instance on which to perform the update. Must not be null.
     * @throws NullPointerException
     *             if the given argument is null.
     */
    public void updateAvailability(Portlet portlet);


    /**
     * Performs the availability update during the retrieval of a Portlet type definition.
     *
     * @param portletType
     *            the Portlet type on which to perform the update. Must not be null.
     * @throws NullPointerException
     *             if the given argument is null.
     */
    public void updateAvailability(PortletType portletType);

}
