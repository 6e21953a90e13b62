package com.garderen.portal.website.admin.external.component;

/**
 * This interface defines the three different Component Types.  Only those listed
 * here will be considered valid.  The third type of Component (Derived Component)
 * is not created by the component developer.
 */
public interface ComponentTypes 
{
	/**
	 * Represents a StandardComponent.
	 */
	String STANDARD_COMPONENT = "VGN:STANDARD_COMPONENT_TYPE";

	/**
	 * Represents a HeaderComponent
	 */
	String HEADER_COMPONENT = "VGN:HEADER_COMPONENT_TYPE";	
}
