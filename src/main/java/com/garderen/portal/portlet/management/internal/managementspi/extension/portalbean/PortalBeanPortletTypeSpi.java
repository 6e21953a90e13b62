package com.garderen.portal.portlet.management.internal.managementspi.extension.portalbean;

/**
 * The portal bean specific interface.
 * <p>
 *
 */

public interface PortalBeanPortletTypeSpi
{

	
	/**
	 * @return 
	 * <ul>
	 * <li> this portlet type's version of the form major.minor
	 * (i.e. 1.0 for version 1.0), </li>
	 * <li> or a default number of used versions in the past, </li>
	 * <li> or -1.0 means other types (external portlets). </li>
	 * </ul>
	 */
	public String getVersion();
	

}
