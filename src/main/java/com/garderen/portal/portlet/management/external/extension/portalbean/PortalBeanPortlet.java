package com.garderen.portal.portlet.management.external.extension.portalbean;

import com.garderen.portal.portlet.management.external.Portlet;

/**
 * 
 * This interface defines the template for a Portal-specific PortalBean Portlet
 * object.
 * 
 */
public interface PortalBeanPortlet 
{
    /**
     * Get the Portlet associated with this PortalBeanPortlet.
     * 
     * @return - the Portlet associated with this PortalBeanPortlet
     */
    public Portlet getPortlet();
}
