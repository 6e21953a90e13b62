/*
 * A role reference's name and description, plus the role name it links to.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface SecurityRoleReference {
	
	public String getName();

	public String getDescription();

	public String getLinkedRole();

}
