/*
 * Holds a portlet collection and a user-data constraint side by side, each replaceable through its
 * own setter, plus a raw display-name list and an id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface SecurityConstraintType
  {
	List getDisplayName();

	PortletCollectionType getPortletCollection();

	void setPortletCollection(
	  PortletCollectionType portletCollection);

	UserDataConstraintType getUserDataConstraint();

	void setUserDataConstraint(
	  UserDataConstraintType userDataConstraint);

	String getId();

	void setId(String id);
  }
