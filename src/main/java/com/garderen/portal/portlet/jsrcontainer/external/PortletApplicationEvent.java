/*
 * Event about one portlet application. The two string constants hold the started and stopped type
 * values, and getApplication gives the application concerned.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface PortletApplicationEvent {
	
	public static final String APPLICATON_STOPPED = "application_stopped";
	
	public static final String APPLICATON_STARTED = "application_started";
	
	public String getEventType();
	
	public PortletApplicationInfo getApplication();

}
