package com.ixrotia.entity.datasource;

import java.util.Set;

/**
 * An interface for defining the mappings from an EntityType to a {@link DataSource} that 
 * represents the EntityType
 */
public interface EntityTypeSchema 
{
	/**
	 * @return the EntityTypeID
	 */
	public String getEntityTypeID();
    
    /**
     * @return a Set of {@link ConfigProperty ConfigProperties} for this EntityTypeSchema
     */
    public Set getConfigProperties();
}
