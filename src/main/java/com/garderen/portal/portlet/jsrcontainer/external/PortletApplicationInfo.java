/*
 * Ties a deployed application's context root to its standard descriptor and to a second descriptor
 * that is looked up per portlet.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface PortletApplicationInfo {

	public String getContextRoot();
	
	public PortletApplicationDescriptor getDescriptor();
	
	public VignettePortletApplicationDescriptor getVignetteDescriptor();

}
