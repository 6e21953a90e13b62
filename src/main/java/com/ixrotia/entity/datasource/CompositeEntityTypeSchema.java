package com.ixrotia.entity.datasource;

import java.util.Set;

/**
 * An interface for defining the mappings from an EntityType to a {@link DataSource} that 
 * represents the EntityType
 */
public interface CompositeEntityTypeSchema extends EntityTypeSchema 
{

	/**
	 * @return a Primary {@link SchemaMapping} for this EntityType
	 */
	public PrimarySchemaMapping getPrimarySchemaMapping();
	
	/**
	 * @return a {@link Set} of Secondary {@link SchemaMapping SchemaMappings} for this EntityType
	 */
	public Set getSecondarySchemaMappings();
}
