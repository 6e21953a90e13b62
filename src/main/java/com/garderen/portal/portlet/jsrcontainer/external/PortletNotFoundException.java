/*
 * Unchecked exception for a portlet name that is missing from an application. Only the
 * three-argument constructor passes a message to RuntimeException; the two-argument form leaves
 * the message null.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public class PortletNotFoundException extends RuntimeException {
	
	public PortletNotFoundException(String appContextRoot, String portletName) {
		
	}
	
	public PortletNotFoundException(String appContextRoot, String portletName,	String message) {
		
		super(message);
		
	}

	public String getPortletName() {
		return null;
	}
	
	public String getContextRootOfApplication() {
		return null;
	}
}
