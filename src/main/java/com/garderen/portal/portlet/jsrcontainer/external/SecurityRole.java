/*
 * Name and description of one declared security role.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface SecurityRole {
	
	public String getName();

	public String getDescription();

}
