package com.garderen.portal.portlet.website.external;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.UnsecureTransportException;

/** 
 * <code>UnsecureTransportErrorPortletWindowBean</code> is a place holder for representing an error state
 * due to an unsecure transport. This class cannot be instiated without a portlet reference.
 */
public class UnsecureTransportErrorPortletWindowBean extends BaseErrorPortletWindowBean {

    /**
    * Construct new <code>UnsecureTransportErrorPortletWindowBean</code>
    * @param portlet portlet.
    */
    public UnsecureTransportErrorPortletWindowBean(Portlet portlet) {
        super(portlet);
    }

    /**
     * Generates a unsecure transport exception to indicate the error state.
     * 
     * @return never returns normally.
     * @throws PortletRenderException indicating that a unsecure transport occured during the get content.
     */
    public String getContent() throws PortletRenderException {
        // Never produces content; anything rendering this bean gets the exception instead of
        // markup, so the unsecure transport state is signalled and never shown as empty output.
        throw new UnsecureTransportException();
    }
}
