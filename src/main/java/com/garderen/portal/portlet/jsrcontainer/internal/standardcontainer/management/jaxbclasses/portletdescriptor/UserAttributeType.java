/*
 * Holds a name object, a raw description list and an id for one user attribute.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface UserAttributeType
  {
	List getDescription();

	NameType getName();

	void setName(NameType name);

	String getId();

	void setId(String id);
  }
