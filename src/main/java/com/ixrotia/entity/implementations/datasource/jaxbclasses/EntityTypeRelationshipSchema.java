/*
 * Base relationship schema keyed by child and parent entity type IDs, with its own config
 * properties; the composite and primitive variants extend it.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeRelationshipSchema {

    public ConfigProperties getConfigProperties();

    public void setConfigProperties(ConfigProperties value);

    public java.lang.String getChildEntityTypeId();

    public void setChildEntityTypeId(java.lang.String value);

    public java.lang.String getParentEntityTypeId();

    public void setParentEntityTypeId(java.lang.String value);

}
