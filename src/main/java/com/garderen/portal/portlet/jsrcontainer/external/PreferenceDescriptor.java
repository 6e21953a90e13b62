/*
 * A declared preference: its name, its values array and a read-only flag.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface PreferenceDescriptor {

	public String getName();

	public String[] getValues();

	public boolean isReadOnly();
	
}
