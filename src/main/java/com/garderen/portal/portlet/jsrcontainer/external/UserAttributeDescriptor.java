/*
 * Name and description of one declared user attribute.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface UserAttributeDescriptor {
	
	public String getName();

	public String getDescription();

}
