/*
 * Base schema mapping that holds only a set of config properties, shared by reference through its
 * getter and setter; PrimitiveSchemaMappingImpl builds on it. A static logger is set up at class
 * load from this class itself, looked up by name and cached in schemaMappingImplClass.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.SchemaMapping;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Set;

public class SchemaMappingImpl implements SchemaMapping {

	private final static LogWrapper LOG = new LogWrapper(
			(SchemaMappingImpl.schemaMappingImplClass == null ? (SchemaMappingImpl.schemaMappingImplClass = classForName("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : SchemaMappingImpl.schemaMappingImplClass),
			"com.ixrotia.entity.datasource.internal");
	
	/**
	 * Starts as an empty HashSet, so a fresh mapping returns a usable set rather than null until a
	 * caller sets null.
	 */
	private Set configProperties = new HashSet();
	
	/**
	 * @see com.ixrotia.entity.datasource.SchemaMapping#getConfigProperties()
	 */
	public Set getConfigProperties() {
		return configProperties;
	}

	/**
	 * @see com.ixrotia.entity.datasource.SchemaMapping#setConfigProperties(Set)
	 */
	public void setConfigProperties(Set configProperties) {
		this.configProperties = configProperties;
	}
	
    // ---- Class info ----------------------------------------------------------------------------------------------------------
    
	static Class schemaMappingImplClass;
    /**
     * A failed lookup surfaces as NoClassDefFoundError, which is an Error, so handlers written for
     * checked exceptions do not catch it.
     */
    static Class classForName(String x) {
        try { return Class.forName(x); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
}
