/*
 * Looks up the extra per-portlet descriptor for a given portlet name.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface VignettePortletApplicationDescriptor {	
	
	public VignettePortletDescriptor getVignettePortletDescriptor(String portletName);
	
}
