/*
 * Entity type schema that combines one primary schema mapping with a container of secondary schema
 * mappings, each read and replaced through a getter and setter pair.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface CompositeEntityTypeSchema extends EntityTypeSchema {

    public PrimarySchemaMapping getPrimarySchemaMapping();

    public void setPrimarySchemaMapping(PrimarySchemaMapping value);

    public SecondarySchemaMappings getSecondarySchemaMappings();

    public void setSecondarySchemaMappings(SecondarySchemaMappings value);

}
