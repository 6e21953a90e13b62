/*
 * Relationship schema extended with a data source ID, held as a string property.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface CompositeEntityTypeRelationshipSchema extends EntityTypeRelationshipSchema {

    public java.lang.String getDataSourceId();

    public void setDataSourceId(java.lang.String value);

}
