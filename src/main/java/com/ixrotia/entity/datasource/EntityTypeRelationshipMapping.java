/*
 * Pairs parent and child entity type IDs with their DataSource.
 */
package com.ixrotia.entity.datasource;

public interface EntityTypeRelationshipMapping 
{

	public String getParentEntityTypeID();
	
	public String getChildEntityTypeID();
	
	public DataSource getDataSource();
	
}
