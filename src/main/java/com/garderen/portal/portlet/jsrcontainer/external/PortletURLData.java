/*
 * Describes a portlet URL to build: its target mode and window state, whether it is an action,
 * whether it is secure, and its parameters. Portlet parameters map to String arrays, while page
 * parameters give a single String per key.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.util.Iterator;
import java.util.Map;

public interface PortletURLData {

	public String getPortletMode();

	public String getWindowState();
	
	public boolean isAction();
	
	public boolean isSecure();

	public Map getParameterMap();

	public Map getPageParameterMap();

	public Iterator getParameterNames();

	public Iterator getPageParameterNames();

	public String[] getParameterValues(String key);

	public String getPageParameterValue(String key);

}
