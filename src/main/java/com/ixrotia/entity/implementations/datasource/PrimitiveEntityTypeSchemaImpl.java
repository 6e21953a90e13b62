/*
 * Extends the entity type schema with a single primitive schema mapping, held by reference behind
 * a getter and setter. Its own static logger and class cache hide the members of
 * EntityTypeSchemaImpl that have the same names. Initializing this class therefore looks up the
 * class name a second time and stores the result in a separate field.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.PrimitiveEntityTypeSchema;
import com.ixrotia.entity.datasource.PrimitiveSchemaMapping;
import com.garderen.portal.log.LogWrapper;

public class PrimitiveEntityTypeSchemaImpl extends EntityTypeSchemaImpl implements PrimitiveEntityTypeSchema {

	/**
	 * Qualifying with this class's name selects its own schemaMappingImplClass, and the
	 * unqualified classForName also resolves to this class's method rather than the inherited one.
	 */
	private final static LogWrapper LOG = new LogWrapper(
			(PrimitiveEntityTypeSchemaImpl.schemaMappingImplClass == null ? (PrimitiveEntityTypeSchemaImpl.schemaMappingImplClass = classForName("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : PrimitiveEntityTypeSchemaImpl.schemaMappingImplClass),
			"com.ixrotia.entity.datasource.internal");

	/**
	 * Null until setPrimitiveSchemaMapping is called; the getter returns it unchanged.
	 */
	private PrimitiveSchemaMapping primitiveSchemaMapping;

	public PrimitiveEntityTypeSchemaImpl(String entityTypeID) {
		super(entityTypeID);
	}

	/**
	 * @see com.ixrotia.entity.datasource.PrimitiveEntityTypeSchema#getPrimitiveSchemaMapping()
	 */
	public PrimitiveSchemaMapping getPrimitiveSchemaMapping() {
		return primitiveSchemaMapping;
	}

	/**
	 * @see com.ixrotia.entity.datasource.PrimitiveEntityTypeSchema#setPrimitiveSchemaMapping(PrimitiveSchemaMapping)
	 */
	public void setPrimitiveSchemaMapping(PrimitiveSchemaMapping primitiveSchemaMapping) {
		this.primitiveSchemaMapping = primitiveSchemaMapping;
	}
	
    // ---- Class info ----------------------------------------------------------------------------------------------------------
    
	static Class schemaMappingImplClass;
    /**
     * Wraps errors the same way as the parent: a ClassNotFoundException becomes a
     * NoClassDefFoundError with the original message.
     */
    static Class classForName(String x) {
        try { return Class.forName(x); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
}
