/*
 * Pairs a role name kept as a plain string with a role link held as a wrapper object, alongside a
 * raw description list and an id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface SecurityRoleRefType
  {
	List getDescription();

	RoleLinkType getRoleLink();

	void setRoleLink(RoleLinkType roleLink);

	String getRoleName();

	void setRoleName(String roleName);

	String getId();

	void setId(String id);
  }
