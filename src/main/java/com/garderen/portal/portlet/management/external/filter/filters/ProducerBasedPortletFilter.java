/*
 * Keeps WSRP portlets that come from one named producer. For each portlet, accept looks up its
 * WSRP form through the WsrpPortletManager of the CustomPortletFactory singleton. It then checks
 * both the service provider and the producer name.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.extension.CustomPortletFactory;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortlet;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletManager;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

public class ProducerBasedPortletFilter implements PortletFilter {
    private String producerName;

    public ProducerBasedPortletFilter(String producerName) {
        // Rejecting null here guarantees that producerName.equals in accept never has a null
        // receiver.
        if (producerName == null) {
            throw new NullPointerException(
                    "ProducerBasedPortletFilter.ProducerBasedPortletFilter(producerName=NULL){}");
        }

        this.producerName = producerName;
    }

    public boolean accept(Portlet portlet) {
        boolean accept = false;
        if (portlet == null) {
            accept = false;
        } else {
            CustomPortletFactory cpf = CustomPortletFactory.getInstance();
            WsrpPortlet wsrpPortlet = cpf.getWsrpPortletManager().getPortlet(
                    portlet);
            // A null lookup means the portlet has no WSRP form and accept stays false. The
            // provider is compared by reference with WsrpPortletManager.PROVIDER.
            if (wsrpPortlet != null) {
                accept = portlet.getPortletServiceProvider() == WsrpPortletManager.PROVIDER
                        && producerName.equals(wsrpPortlet.getProducerName());
            }

        }

        return accept;
    }
}
