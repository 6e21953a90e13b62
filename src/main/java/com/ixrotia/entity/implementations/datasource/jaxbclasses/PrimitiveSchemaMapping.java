/*
 * Schema mapping that adds a property mappings container to its config properties.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PrimitiveSchemaMapping extends SchemaMapping {

    public PropertyMappingsType getPropertyMappings();

    public void setPropertyMappings(PropertyMappingsType value);

}
