/*
 * Wraps a generic Portlet as a WSRP portlet. Saving is delegated to the wrapped portlet. The
 * producer name is read from its SPI after casting the portlet to PortletInternal and the SPI to
 * the concrete WsrpPortletSpiImpl.
 */
package com.garderen.portal.portlet.management.internal.implementation.extension.wsrp;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortlet;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;

public class WsrpPortletImpl implements WsrpPortlet {

    /**
     * The constructor rejects null, so save and getProducerName can dereference this field
     * directly.
     */
    private Portlet portlet;

    public WsrpPortletImpl(Portlet portlet){

        if (portlet == null){
            throw new NullPointerException("WsrpPortletImpl.WsrpPortletImpl(portlet==NULL){}");
        }

        this.portlet = portlet;
    }
    public Portlet getPortlet() {

        return this.portlet;
    }

    public void save() throws PortletPersistenceException{

        this.portlet.save();
    }

    public String getProducerName() {
        // Both casts must hold; a portlet backed by any other SPI class raises ClassCastException.
        WsrpPortletSpiImpl portletSpi = (WsrpPortletSpiImpl) ((PortletInternal)this.portlet).getPortletSpi();

        return  portletSpi.getProducerName();
    }
}
