/*
 * Content of a portlet application descriptor: lists of portlets, custom window states and modes,
 * security constraints and user attributes, plus version and id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface PortletAppType {
	List getPortlet();
	String getVersion();
	void setVersion(String version);
	List getCustomWindowState();
	List getCustomPortletMode();
	List getSecurityConstraint();
	List getUserAttribute();
	java.lang.String getId();
	void setId(java.lang.String id);
}
