/*
 * Wraps one portlet-mode string behind a getter and setter pair.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface PortletModeType
  {
	String getValue();

	void setValue(String value);
  }
