/*
 * Base entity type schema: an entity type ID plus config properties, extended by the composite and
 * primitive schemas.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface EntityTypeSchema {

    public ConfigProperties getConfigProperties();

    public void setConfigProperties(ConfigProperties value);

    public java.lang.String getEntityTypeId();

    public void setEntityTypeId(java.lang.String value);

}
