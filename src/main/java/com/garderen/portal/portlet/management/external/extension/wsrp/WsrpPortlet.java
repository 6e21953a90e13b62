package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;

/**
 * A class that represents an internal Portlet entity of the WSRP provider.
 * <p/>
 * While the WSRP Provider in the Portlet Management API might hold much more internal data, the intent of this interface and its methods is to
 * provide a concise and simple usage context for the Portlet Builder.
 *
 */
public interface WsrpPortlet {

    /**
     * Provides the wrapped Portlet object.
     *
     *@return The wrapped Portlet. Not null;
     */
    public Portlet getPortlet();


    /**
     * Persist changes to this Portlet. This method is responsible to determine all operations to be performed on the provider and the
     * persistence store
     *
     * @throws PortletPersistenceException
     */
    public void save() throws PortletPersistenceException;


    /**
     * Access to the registered producer of the wrapped Portlet.
     *
     * @return the producer name
     */
    public String getProducerName();

}
