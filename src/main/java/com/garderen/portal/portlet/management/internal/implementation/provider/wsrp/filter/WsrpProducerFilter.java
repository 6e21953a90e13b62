package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.filter;

import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;

/**
 * A filter for WSRP producers.
 */
public interface WsrpProducerFilter
{

    /**
     * This method determines whether a WSRP producer should be included in something that uses filtering.
     *
     * @param producer The WSRP producer
     * @return {@code true} If the filter should include the WSRP producer, {@code false} otherwise.
     */
    public boolean accept( WsrpPortletApplicationSpiImpl producer );
}
