/*
 * Describes one data source by an ID and a type string, grouping its entity type schemas, its
 * entity type relationship schemas and its config properties. Each part is a bean-style property
 * with a getter and setter.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface DataSource {

    public java.lang.String getType();

    public void setType(java.lang.String value);

    public EntityTypeSchemas getEntityTypeSchemas();

    public void setEntityTypeSchemas(EntityTypeSchemas value);

    public EntityTypeRelationshipSchemas getEntityTypeRelationshipSchemas();

    public void setEntityTypeRelationshipSchemas(EntityTypeRelationshipSchemas value);

    public ConfigProperties getConfigProperties();

    public void setConfigProperties(ConfigProperties value);

    public java.lang.String getId();

    public void setId(java.lang.String value);

}
