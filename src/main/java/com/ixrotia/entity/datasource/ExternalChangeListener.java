package com.ixrotia.entity.datasource;

/**
 * Interface for defining a listener contract that DataSourceComponents can register and use
 * to handle announced ExternalChangeEvents
 */
public interface ExternalChangeListener 
{	
	/**
	 * Method for defining the response to an onExternalChange event
	 * @param externalChangeEvent the external change event description
	 */
	public void onExternalChange(ExternalChangeEvent externalChangeEvent);
	
}
