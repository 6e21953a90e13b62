/*
 * Wraps a short title as one string with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface ShortTitleType
  {
	String getValue();

	void setValue(String value);
  }
