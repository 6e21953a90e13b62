/*
 * Models one preference: a raw value list, a name, an id and a read-only flag typed as String, not
 * boolean.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface PreferenceType
  {
	List getValue();

	String getReadOnly();

	void setReadOnly(String readOnly);

	NameType getName();

	void setName(NameType name);

	String getId();

	void setId(String id);
  }
