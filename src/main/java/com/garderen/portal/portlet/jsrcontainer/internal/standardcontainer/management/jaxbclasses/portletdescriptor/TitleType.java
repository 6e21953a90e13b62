/*
 * Wraps a title as one string value behind accessors.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface TitleType
  {
	String getValue();

	void setValue(String value);
  }
