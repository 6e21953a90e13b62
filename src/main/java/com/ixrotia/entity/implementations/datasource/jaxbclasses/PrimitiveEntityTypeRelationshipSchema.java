/*
 * Relationship schema that carries one primitive relationship schema mapping in addition to the
 * child and parent IDs.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PrimitiveEntityTypeRelationshipSchema extends EntityTypeRelationshipSchema {

    public PrimitiveRelationshipSchemaMapping getPrimitiveRelationshipSchemaMapping();

    public void setPrimitiveRelationshipSchemaMapping(PrimitiveRelationshipSchemaMapping value);

}
