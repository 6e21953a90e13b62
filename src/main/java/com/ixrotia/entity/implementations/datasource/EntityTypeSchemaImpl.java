/*
 * Holds the schema for one entity type: an ID fixed at construction and a set of config properties
 * that callers read or replace through plain accessors. A static logger is built when the class
 * initializes, and the class it is given is looked up by name through classForName.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.EntityTypeSchema;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Set;

public class EntityTypeSchemaImpl implements EntityTypeSchema {

	/**
	 * This runs once during class initialization, when schemaMappingImplClass is still null, so
	 * the lookup branch runs and stores the Class it returns.
	 */
	private final static LogWrapper LOG = new LogWrapper(
			(EntityTypeSchemaImpl.schemaMappingImplClass == null ? (EntityTypeSchemaImpl.schemaMappingImplClass = classForName("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : EntityTypeSchemaImpl.schemaMappingImplClass),
			"com.ixrotia.entity.datasource.internal");
	
	private String entityTypeID;
	/**
	 * Starts as an empty set, not null, and the getter hands out this same set, so edits made
	 * through it change the schema directly.
	 */
	private Set configProperties = new HashSet();
	
	/**
	 * No null check: the ID is stored as given and comes back unchanged from getEntityTypeID.
	 */
	public EntityTypeSchemaImpl(String entityTypeID) {
		this.entityTypeID = entityTypeID;
	}
	
	/**
	 * @see com.ixrotia.entity.datasource.EntityTypeSchema#getEntityTypeID()
	 */
	public String getEntityTypeID() {
		return entityTypeID;
	}

	/**
	 * @see com.ixrotia.entity.datasource.EntityTypeSchema#getConfigProperties()
	 */
	public Set getConfigProperties() {
		return configProperties;
	}

	/**
	 * @see com.ixrotia.entity.datasource.EntityTypeSchema#setConfigProperties(Set)
	 */
	public void setConfigProperties(Set configProperties) {
		// Replaces the reference without copying or checking it, so passing null makes
		// getConfigProperties return null.
		this.configProperties = configProperties;
	}

    // ---- Class info ----------------------------------------------------------------------------------------------------------
    
	static Class schemaMappingImplClass;
    /**
     * Turns a missing class into a NoClassDefFoundError that carries the lookup's message, so a
     * failed lookup during static initialization stops this class from loading.
     */
    static Class classForName(String x) {
        try { return Class.forName(x); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }

}
