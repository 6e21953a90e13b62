/*
 * Relationship schema between a child and a parent entity type that also carries one schema
 * mapping, stored and returned exactly as given.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.PrimitiveEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.SchemaMapping;

public class PrimitiveEntityTypeRelationshipSchemaImpl extends EntityTypeRelationshipSchemaImpl implements PrimitiveEntityTypeRelationshipSchema {

	/**
	 * Null until the setter runs, because the constructor never sets it.
	 */
	private SchemaMapping primitiveRelationshipSchema;
	
	/**
	 * Package-private, so only classes in this package can build instances; both IDs go straight
	 * to the superclass.
	 */
	PrimitiveEntityTypeRelationshipSchemaImpl(String childEntityTypeID, String parentEntityTypeID) {
		super(childEntityTypeID, parentEntityTypeID);
	}
	 
	/**
	 * @see com.ixrotia.entity.datasource.PrimitiveEntityTypeRelationshipSchema#getPrimitiveRelationshipSchemaMapping()
	 */
	public SchemaMapping getPrimitiveRelationshipSchemaMapping() {
		return primitiveRelationshipSchema;
	}

	/**
	 * @see com.ixrotia.entity.datasource.PrimitiveEntityTypeRelationshipSchema#setPrimitiveRelationshipSchemaMapping(SchemaMapping)
	 */
	public void setPrimitiveRelationshipSchemaMapping(SchemaMapping primitiveRelationshipSchema) {
		// Stores the reference as passed, including null, without a copy.
		this.primitiveRelationshipSchema = primitiveRelationshipSchema;
	}

}
