/*
 * Unchecked exception for a context root that has no matching application. Only the two-argument
 * constructor passes a message to RuntimeException; the one-argument form leaves the message null.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public class PortletApplicationNotFoundException extends RuntimeException {
	
	public PortletApplicationNotFoundException(String contextRoot) {
		
	}
	
	public PortletApplicationNotFoundException(String contextRoot, String message) {
		super(message);
		
	}

	public String getContextRootOfApplication() {
		return null;
	}
	
}
