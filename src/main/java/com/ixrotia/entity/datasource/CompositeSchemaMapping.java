package com.ixrotia.entity.datasource;

/**
 * An interface for defining the mappings for an abstract composition schema mapping that
 * represents either a {@link CompositeEntityTypeSchema CompositeEntityTypeSchema's} primary mapping
 * or a secondary mapping.
 */
public interface CompositeSchemaMapping extends SchemaMapping 
{

	/**
	 * @return {@link DataSource} that corresponds to this SchemaMapping
	 */
	public DataSource getDataSource();
	
	/**
	 * Used to define the order of differing {@link SchemaMapping SchemaMappings} that have
	 * equivalent {@link DataSource DataSources}. 
	 * @return the search order
	 */
	public int getSearchOrder();
	
	
	/**
	 * Used to define acceptable mapping combinations for querying that need to be auto
	 * created if there is a secondary mapping that doesn't exist already
	 * @return whether this mapping is to be auto created
	 */
	public boolean isAutoCreate();
}
