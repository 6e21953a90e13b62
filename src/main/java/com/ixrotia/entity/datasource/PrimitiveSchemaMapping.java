package com.ixrotia.entity.datasource;

import java.util.Set;

/**
 * An interface for defining how an EntityType maps a property to the underlying {@link DataSource}
 */
public interface PrimitiveSchemaMapping extends SchemaMapping 
{

	/**
	 * @return a Set of {@link PropertyMapping PropertyMappings} for this SchemaMapping
	 */
	public Set getPropertyMappings();
}
