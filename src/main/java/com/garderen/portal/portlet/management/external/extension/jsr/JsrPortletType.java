package com.garderen.portal.portlet.management.external.extension.jsr;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletType;

/**
 * 
 * This interface defines the template for a Portal-specific JSR Portlet Type.
 * 
 */
public interface JsrPortletType 
{
	/**
     * Get the PortletType associated with this JsrPortletType.
     * 
	 * @return - the PortletType associated with this JsrPortletType
	 */
    public PortletType getPortletType();
    
	/**
     * Get the PortletApplication that this PortletType belongs to
     * 
	 * @return - the PortletApplication for this PortletType
     * @throws PortletPersistenceException - if an error occurs while trying to retrieve this 
	 * 										 application
	 */
    public PortletApplication getPortletApplication() throws PortletPersistenceException;
    
	/**
    * Determines if this PortletType is related to a PortletApplication
    * that can't be found
    * 
	* @return whether or not this PortletType is orphaned or not
    */
    public boolean isOrphaned();
    
	/**
     * Get the PortletType name associated with this PortletType.
     * 
	 * @return the PortletType name associated with this PortletType
	 */
    public String getName(); 
}
