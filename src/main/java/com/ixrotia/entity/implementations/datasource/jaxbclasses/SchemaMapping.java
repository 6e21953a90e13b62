/*
 * Base schema mapping that holds only config properties.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface SchemaMapping {

    public ConfigProperties getConfigProperties();

    public void setConfigProperties(ConfigProperties value);

}
