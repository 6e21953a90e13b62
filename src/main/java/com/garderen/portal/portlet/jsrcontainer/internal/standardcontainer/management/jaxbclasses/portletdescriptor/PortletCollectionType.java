/*
 * Exposes a single raw list of portlet names, with no setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface PortletCollectionType
  {
	List getPortletName();
  }
