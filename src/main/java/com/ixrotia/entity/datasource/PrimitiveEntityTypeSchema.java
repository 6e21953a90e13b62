package com.ixrotia.entity.datasource;

/**
 * An interface for defining the mappings from an EntityType to a {@link DataSource} that 
 * represents the EntityType
 */
public interface PrimitiveEntityTypeSchema extends EntityTypeSchema 
{

	/**
	 * @return a {@link PrimitiveSchemaMapping} for this EntityType
	 */
	public PrimitiveSchemaMapping getPrimitiveSchemaMapping();
}
