/*
 * Holds a role link as a single string behind a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface RoleLinkType
  {
	String getValue();

	void setValue(String value);
  }
