/*
 * Calls shared by action and render responses: add or set response properties, clear them all, and
 * encode a URL.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface ContainerResponse {

	public void addProperty(String key, String value);

	public void setProperty(String key, String value);
	
	public void resetProperties();
	
	public String encodeURL(String url);
	
}
