package com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.BuilderApplication;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

/**
 * The specific WSRP Portlet Type Extension
 * <p>
 *
 */


public interface WsrpPortletTypeSpi
{
	
	/**
	 * Same signature as JsrPortletTypeSpi.getPortletApplicationSpi, so the owning application is
	 * reached the same way for both portlet kinds.
	 */
	public PortletApplicationSpi getPortletApplicationSpi() 
		throws PortletPersistenceException;
		
	/**
	 * The name of the Wsrp portlet type
	 * in this case "portlet displayname [Portlet Handle]" 
	 * @return the name
	 */
	public String getName();

	/**
	 * PortletType is visible to the admin
	 */
	public boolean getIsVisible();
	
	/**
	 * @return the ID of this portlet type implementation.
	 */
	public String getID();

	/**
	 * Returns nothing and declares no checked exception, so any failure must be handled inside the
	 * implementation.
	 */
	public void updateAvailability();
	
	/**
	 * Construct the BuilderApplication object. May throw an exception
	 * if creation of the object fails in this method. It is also responsible
	 * for setting the PortletApplicationProperties in the BuilderApplication
	 * object.
	 * 
	 * @return a BuilderApplication object
	 */
	public BuilderApplication getBuilderApplication() throws IllegalStateException, PortletUnavailableException, PortletPersistenceException;
}
