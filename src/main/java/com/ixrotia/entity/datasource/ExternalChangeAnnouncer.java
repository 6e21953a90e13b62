package com.ixrotia.entity.datasource;

/**
 * Interface for retrieving a ExternalChangeListener container, which allows an external announcer to let 
 * registered listeners of a revelation of an external change in the state of a  DataSourceComponent.
 */
public interface ExternalChangeAnnouncer 
{
	/**
	 * Announce an external change to all registered ExternalChangeListeners
	 * @param publishedExternalChangeEvent the external change event description
	 */
	public void announceExternalChange(ExternalChangeEvent publishedExternalChangeEvent);

}
