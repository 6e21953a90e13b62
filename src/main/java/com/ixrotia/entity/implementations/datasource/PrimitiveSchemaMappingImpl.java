/*
 * Schema mapping that adds a set of property mappings to the config properties it inherits from
 * SchemaMappingImpl. Both sets start empty and are exposed by reference, so callers can fill them
 * in place or swap in whole sets.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.PrimitiveSchemaMapping;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Set;

public class PrimitiveSchemaMappingImpl extends SchemaMappingImpl implements PrimitiveSchemaMapping {

	/**
	 * Looked up at class initialization through this class's own cache field, which hides the
	 * superclass field of the same name.
	 */
	private final static LogWrapper LOG = new LogWrapper(
			(PrimitiveSchemaMappingImpl.schemaMappingImplClass == null ? (PrimitiveSchemaMappingImpl.schemaMappingImplClass = classForName("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : PrimitiveSchemaMappingImpl.schemaMappingImplClass),
			"com.ixrotia.entity.datasource.internal");

	/**
	 * Created as a HashSet, so its iteration order is not defined until a caller swaps in another
	 * set.
	 */
	private Set propertyMappings = new HashSet();

	/**
	 * @see com.ixrotia.entity.datasource.PrimitiveSchemaMapping#getPropertyMappings()
	 */
	public Set getPropertyMappings() {
		return propertyMappings;
	}

	/**
	 * @see com.ixrotia.entity.datasource.PrimitiveSchemaMapping#setPropertyMappings(Set)
	 */
	public void setPropertyMappings(Set propertyMappings) {
		// Takes the caller's set itself, so later edits the caller makes to that set show up
		// through getPropertyMappings.
		this.propertyMappings = propertyMappings;
	}
	
    // ---- Class info ----------------------------------------------------------------------------------------------------------
    
	static Class schemaMappingImplClass;
    static Class classForName(String x) {
        try { return Class.forName(x); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
}
