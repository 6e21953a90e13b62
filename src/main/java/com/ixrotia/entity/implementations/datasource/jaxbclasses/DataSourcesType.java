/*
 * Root content type: a list of data sources plus the mappings that tie entity types and entity
 * type relationships to data sources by ID.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface DataSourcesType {

    public java.util.List getDataSource();

    public EntityTypeRelationshipMappings getEntityTypeRelationshipMappings();

    public void setEntityTypeRelationshipMappings(EntityTypeRelationshipMappings value);

    public EntityTypeMappings getEntityTypeMappings();

    public void setEntityTypeMappings(EntityTypeMappings value);

}
