/*
 * Pairs an entity type ID with the DataSource that stores it.
 */
package com.ixrotia.entity.datasource;

public interface EntityTypeMapping 
{

	public String getEntityTypeID();
	
	public DataSource getDataSource();
}
