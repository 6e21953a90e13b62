package com.garderen.portal.portlet.management.internal.managementspi.extension.jsr;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

/**
 * The specific JSR portlet type interface.
 * <p>
 *
 */




public interface JsrPortletTypeSpi
{
	
	/**
	 * @return the PortletApplicationSpi belonging to the JSR runtime.
	 */
	public PortletApplicationSpi getPortletApplicationSpi() 
		throws PortletPersistenceException;


	/**
	 * @return whether the portlet type is available in the JSR runtime. 
	 */
	public boolean isOrphaned();
	/**
	 * The name of the portlet
	 * 
	 * @return the name
	 */
	public String getName();
}
