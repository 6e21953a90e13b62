/*
 * Response calls for the action phase. Beyond the shared property and URL-encoding calls, the
 * caller can redirect, change the portlet mode or window state, and set render parameters (single
 * value, array or whole map) or page render parameters.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.io.IOException;
import java.util.Map;

public interface ContainerActionResponse extends ContainerResponse {					
	
	public void sendRedirect(String location) throws IOException;
	
	public void setPortletMode(String portletMode);
	
	public void setRenderParameter(String name, String value);
	
	public void setPageRenderParameter(String name, String value);
	
	public void setRenderParameter(String key, String[] values);
	
	public void setRenderParameters(Map parameters);
	
	public void setWindowState(String windowState);
	
}
