package com.ixrotia.entity.datasource;

/**
 * An interface for accessing the DataSourceConfig & providing
 * functionality for registering for and announcing external change events
 */
public interface DataSourceContext 
{

	/**
	 * @return the dataSourceConfig which is bound to this DataSourceContext
	 */
	public DataSourceConfig getDataSourceConfig();
    
	/**
	 * @return the external change listener container
	 */
    public ExternalChangeAnnouncer getExternalChangeAnnouncer();
    
	/**
	 * @param externalChangeListener the ExternalChangeListener to register
	 */
    public void registerExternalChangeListener(ExternalChangeListener externalChangeListener);

}
