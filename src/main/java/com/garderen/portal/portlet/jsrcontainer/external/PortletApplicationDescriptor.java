/*
 * Read-only view of one portlet application's declared metadata. Security roles, portlets and user
 * attribute descriptors each come as an Iterator, a lookup by name and an existence test, so a
 * caller can check before fetching. portletRequiresSecurity answers for one portlet name.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.util.Iterator;

public interface PortletApplicationDescriptor {		
	
	public String getDisplayName();

	public String getDescription();

	public Iterator getSecurityRoles();

	public SecurityRole getSecurityRole(String roleName);

	public boolean securityRoleExists(String roleName);

	public Iterator getPortletDescriptors();

	public PortletDescriptor getPortletDescriptor(String portletName);

	public boolean portletExists(String portletName);

	public Iterator getUserAttributeDescriptors();

	public UserAttributeDescriptor getUserAttributeDescriptor(String name);

	public boolean userAttributeExists(String name);

	public boolean portletRequiresSecurity(String portletName);

}
