/*
 * Groups a raw list of preferences, which has no setter, with a validator string and an id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface PortletPreferencesType
  {
	List getPreference();

	String getPreferencesValidator();

	void setPreferencesValidator(String preferencesValidator);

	String getId();

	void setId(String id);
  }
