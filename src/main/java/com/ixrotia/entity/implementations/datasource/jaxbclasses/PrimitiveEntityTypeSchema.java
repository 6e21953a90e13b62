/*
 * Entity type schema that carries one primitive schema mapping alongside its ID and config
 * properties.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PrimitiveEntityTypeSchema extends EntityTypeSchema {

    public PrimitiveSchemaMapping getPrimitiveSchemaMapping();

    public void setPrimitiveSchemaMapping(PrimitiveSchemaMapping value);

}
