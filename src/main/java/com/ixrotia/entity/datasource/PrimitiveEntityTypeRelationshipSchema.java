/*
 * Relationship schema that supplies one schema mapping for its primitive relationship.
 */
package com.ixrotia.entity.datasource;

public interface PrimitiveEntityTypeRelationshipSchema extends EntityTypeRelationshipSchema 
{

	public SchemaMapping getPrimitiveRelationshipSchemaMapping();
}
