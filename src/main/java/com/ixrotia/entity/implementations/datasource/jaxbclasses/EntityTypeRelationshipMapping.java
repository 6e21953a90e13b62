/*
 * Maps a child and parent entity type pair, given by their IDs, to a data source ID; all three are
 * plain string properties.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeRelationshipMapping {

    public java.lang.String getDataSourceId();

    public void setDataSourceId(java.lang.String value);

    public java.lang.String getChildEntityTypeId();

    public void setChildEntityTypeId(java.lang.String value);

    public java.lang.String getParentEntityTypeId();

    public void setParentEntityTypeId(java.lang.String value);

}
