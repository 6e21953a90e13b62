package com.ixrotia.entity.datasource;

import java.util.Set;

/**
 * Base type of the primitive and composite mappings; only the config properties are common to
 * both.
 */
public interface SchemaMapping
{
    /**
     * @return a Set of {@link ConfigProperty ConfigProperties} for this SchemaMapping
     */
	public Set getConfigProperties();
}
