/*
 * Read-only view of one named initial parameter, with its value and description.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface InitialParameter {

	public String getDescription();
	
	public String getName();
	
	public String getValue();
	
}
