/*
 * Adds in-memory entities to DataSourceEntity. Each relationship method first rejects a null
 * argument with UnsupportedOperationException, then passes the call unchanged to the superclass,
 * which decides the outcome. The constructor only forwards the type, owning data source and
 * initial properties, so any property exception it declares comes from the superclass constructor.
 * Every instance reports itself as a system principal.
 */
package com.ixrotia.entity.datasource.internal.memory;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntity;

import java.util.Map;

public class MemoryEntity extends DataSourceEntity {

    /**
    * Creates a new in-memory entity with the given initial property settings.
	  */
	public MemoryEntity(EntityType entityType, DataSource dataSource, Map initialPropertySettings) throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException {
		super(entityType, dataSource, initialPropertySettings);
	}

    public void addParent(ParentEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException {
		// The guard throws UnsupportedOperationException, not IllegalArgumentException or
		// NullPointerException, so callers that catch only the declared relationship exceptions
		// will not catch it. The other overrides below follow the same pattern.
		if(entityToAdd == null) {
			throw new UnsupportedOperationException("entityToAdd is null");
		}
		super.addParent(entityToAdd);
	}

    public void removeParent(ParentEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException {
		if(entityToRemove == null) {
			throw new UnsupportedOperationException("entityToRemove is null");
		}
		super.removeParent(entityToRemove);
	}

    public java.util.Set getParents(EntityType parentEntityType, boolean recursive) throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException {
		// Only the type argument is checked here; the recursive flag reaches the superclass
		// exactly as given.
		if(parentEntityType == null) {
			throw new UnsupportedOperationException("parentEntityType is null");
		}
		return super.getParents(parentEntityType, recursive);
	}

	public boolean hasParent(ParentEntity parentEntity, boolean recursive) throws EntityPersistenceException {
		if(parentEntity == null) {
			throw new UnsupportedOperationException("parentEntity is null");
		}
		return super.hasParent(parentEntity, recursive);
	}

    public void addChild(ChildEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException {
		if(entityToAdd == null) {
			throw new UnsupportedOperationException("entityToAdd is null");
		}
		super.addChild(entityToAdd);
	}

    public void removeChild(ChildEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException {
		if(entityToRemove == null) {
			throw new UnsupportedOperationException("entityToRemove is null");
		}
		super.removeChild(entityToRemove);
	}

    public java.util.Set getChildren(EntityType childEntityType, boolean recursive) throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException {
		if(childEntityType == null) {
			throw new UnsupportedOperationException("childEntityType is null");
		}
		return super.getChildren(childEntityType, recursive);
	}

    public boolean hasChild(ChildEntity childEntity, boolean recursive) throws EntityPersistenceException {
		// The superclass computes the answer; this override adds only the null guard.
		if(childEntity == null) {
			throw new UnsupportedOperationException("childEntity is null");
		}
		return super.hasChild(childEntity, recursive);
	}

	/**
	 * Returns true for every MemoryEntity, whatever its type or properties.
	 */
	public boolean isSystemPrincipal() {
		return true;
	}
}
