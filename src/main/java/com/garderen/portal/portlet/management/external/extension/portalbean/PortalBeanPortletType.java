package com.garderen.portal.portlet.management.external.extension.portalbean;

import com.garderen.portal.portlet.management.external.PortletType;

/**
 * 
 * This interface defines the template for a Portal-specific PortalBean Portlet Type.
 * 
 */
public interface PortalBeanPortletType 
{
	/**
     * Get the PortletType associated with this PortalBeanPortletType.
     * 
	 * @return the PortletType associated with this PortalBeanPortletType
	 */
    public PortletType getPortletType();
        
	/**
     * This method returns the version number of the PortalBeanPortlet associated
     * with this PortalBeanPortletType
     * 
	 * @return the version number of the PortalBeanPortlet associated with
     *  this PortalBeanPortletType
	 */
	public String getVersion();
}
