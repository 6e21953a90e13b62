/*
 * Adds nothing to SchemaMapping, so only config properties are available.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

public interface PrimitiveRelationshipSchemaMapping extends SchemaMapping {

}
