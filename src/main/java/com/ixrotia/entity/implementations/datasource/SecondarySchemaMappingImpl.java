/*
 * Composite schema mapping that also keeps a set of foreign keys, exposed by reference through a
 * getter and setter. Like the other mapping classes, it builds a static logger at class
 * initialization from a class looked up by name and cached in its own field.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.SecondarySchemaMapping;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Set;

public class SecondarySchemaMappingImpl extends CompositeSchemaMappingImpl implements SecondarySchemaMapping {

	private final static LogWrapper LOG = new LogWrapper(
			(SecondarySchemaMappingImpl.schemaMappingImplClass == null ? (SecondarySchemaMappingImpl.schemaMappingImplClass = classForName("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : SecondarySchemaMappingImpl.schemaMappingImplClass),
			"com.ixrotia.entity.datasource.internal");

	/**
	 * Starts as an empty HashSet; getForeignKeys returns this very set, so callers can add keys to
	 * it in place.
	 */
	private Set foreignKeys = new HashSet();

	/**
	 * @see com.ixrotia.entity.datasource.SecondarySchemaMapping#getForeignKeys()
	 */
	public Set getForeignKeys() {
		return foreignKeys;
	}

	/**
	 * @see com.ixrotia.entity.datasource.SecondarySchemaMapping#setForeignKeys(Set)
	 */
	public void setForeignKeys(Set foreignKeys) {
		// No copy and no null check: the passed set, or null, becomes what getForeignKeys returns.
		this.foreignKeys = foreignKeys;
	}
	
    // ---- Class info ----------------------------------------------------------------------------------------------------------
    
	static Class schemaMappingImplClass;
    static Class classForName(String x) {
        try { return Class.forName(x); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
	
}
