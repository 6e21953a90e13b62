package com.ixrotia.entity.datasource;

/**
 * An interface for defining the mappings from a composite relationship type to a {@link DataSource} that 
 * represents the relationship
 */
public interface CompositeEntityTypeRelationshipSchema extends EntityTypeRelationshipSchema 
{

	/**
	 * @return {@link DataSource} that corresponds to this composite relationship definition
	 */
	public DataSource getDataSource();
}
