/*
 * One MIME type with the portlet modes allowed for it, given as an array and as a check for one
 * mode.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface SupportedMimeType {	
	
	public String getMimeType();

	public String[] getAllowedPortletModes();

	public boolean isPortletModeAllowed(String mode);
	
}
