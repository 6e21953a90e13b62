/*
 * Extra per-portlet data: one broadcasting context name, a raw list of listening context names,
 * and the portlet name.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.util.List;

public interface VignettePortletDescriptor {

	public String getBroadcastingContextName();
	
	public List getListeningContextNames();
	
	public String getPortletName();

}
