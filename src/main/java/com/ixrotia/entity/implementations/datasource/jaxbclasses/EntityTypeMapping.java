/*
 * Pairs an entity type ID with the ID of the data source it is mapped to.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeMapping {

    public java.lang.String getDataSourceId();

    public void setDataSourceId(java.lang.String value);

    public java.lang.String getEntityTypeId();

    public void setEntityTypeId(java.lang.String value);

}
