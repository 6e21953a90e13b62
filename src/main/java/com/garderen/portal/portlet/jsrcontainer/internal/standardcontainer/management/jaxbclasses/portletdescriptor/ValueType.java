/*
 * Wraps a single string value with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface ValueType
  {
	String getValue();

	void setValue(String value);
  }
