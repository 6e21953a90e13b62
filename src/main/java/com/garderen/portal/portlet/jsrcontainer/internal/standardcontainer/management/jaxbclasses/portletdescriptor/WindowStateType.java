/*
 * Wraps a window state as one string value with accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface WindowStateType
  {
	String getValue();

	void setValue(String value);
  }
