/*
 * Holds a portlet name as a single string value with accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface PortletNameType
  {
	String getValue();

	void setValue(String value);
  }
