package com.ixrotia.entity.datasource;

import java.util.Set;

/**
 * An interface for defining the mappings from an EntityTypeRelationship to a {@link DataSource} that 
 * represents the EntityTypeRelationship
 */
public interface EntityTypeRelationshipSchema 
{

	/**
	 * @return child EntityType ID
	 */
	public String getChildEntityTypeID();
	
	/**
	 * @return parent EntityType ID
	 */
	public String getParentEntityTypeID();
	
    /**
     * @return a Set of {@link ConfigProperty ConfigProperties} for this EntityTypeRelationshipSchema
     */
    public Set getConfigProperties();

}
