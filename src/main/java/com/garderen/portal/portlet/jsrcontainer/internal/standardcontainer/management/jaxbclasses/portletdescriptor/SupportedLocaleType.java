/*
 * Stores a supported locale as one string value with accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface SupportedLocaleType
  {
	String getValue();

	void setValue(String value);
  }
