package com.garderen.portal.portlet.management.external.extension.jsr;

import com.ixrotia.site.Site;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;

/**
 * 
 * This interface defines the template for a JsrPortlet object.
 * 
 */
public interface JsrPortlet {

	/**
	 * @return - the Portlet object that is associated with this <code>JsrPortlet</code>.
	 */
	public Portlet getPortlet();

	/**
	 * Used to set the publication state of the Portlet.
	 * 
	 * true indicates publishedState. false indicates not publshedState.
	 * 
	 * @param publishedState
	 */
	public void setPublished(boolean publishedState);

	/**
	 * Creates a duplicate instance of this Portlet
	 * and associates it with the given Site as its parent/owning Corporation.
	 * 
	 * @param site - the Site to which this new Portlet is to be associated
	 * @return a new JsrPortlet object
	 * @throws PortletResourceNotFoundException - if a required portlet resource cannot be found
	 * @throws PortletPersistenceException - if a database error occurs during creation/update
	 */
	public JsrPortlet duplicate(Site site)
                throws PortletResourceNotFoundException,
                       PortletPersistenceException;

	/**
	 * Must be called approperiately to save the changes made to a portlet.
	 * 
	 * @throws PortletPersistenceException - if an error occurs trying to write to the DB
	 */
	public void save() throws PortletPersistenceException;
}
