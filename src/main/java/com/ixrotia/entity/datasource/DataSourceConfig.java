package com.ixrotia.entity.datasource;

import java.util.Set;

/**
 * The dataSourceConfig root interface
 */
public interface DataSourceConfig 
{
    
    /**
     * @return  an id uniquely identifying a DataSourceConfig
     */
    public String getID();
    
    /**
     * @return String the type
     */
    public String getType();
    
	/**
	 * @return a Set of {@link ConfigProperty ConfigProperties} for this DataSourceConfig
	 */
	public Set getConfigProperties();
	
    /**
     * @return a Set of {@link DataSource DataSources}
     */
    public Set getDataSources();
    
    /**
     * @return a Set of {@link EntityTypeSchema EntityTypeSchema}
     */
    public Set getEntityTypeSchemas();
    
    /**
     * @return a Set of {@link EntityTypeRelationshipSchema EntityTypeRelationshipSchema}
     */
    public Set getEntityTypeRelationshipSchemas();
}
