/*
 * Wraps a resource bundle reference as one string with accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface ResourceBundleType
  {
	String getValue();

	void setValue(String value);
  }
