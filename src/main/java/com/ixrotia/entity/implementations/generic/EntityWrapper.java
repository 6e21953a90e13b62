/*
 * Base decorator that forwards each Entity operation to a wrapped entity kept in a protected
 * field, which the Child and Parent wrapper subclasses cast to their own interfaces. Property
 * metadata calls are answered by the wrapped entity's EntityType rather than by the entity itself.
 * equals and hashCode delegate, so a wrapper hashes like its wrapped entity.
 */
package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityPropertyFilter;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotDeletableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.UniquePropertyValueConflictException;

import java.util.Iterator;
import java.util.Set;

public class EntityWrapper implements Entity {

    /**
     * Set once by the public constructor; subclasses read it directly.
     */
    protected Entity wrappedEntity;

    /**
     * Leaves wrappedEntity null; a subclass using it must assign the field before any call.
     */
    protected EntityWrapper() {}

    public EntityWrapper(Entity entityToWrap) {
        if (entityToWrap == null) {
            throw new NullPointerException("Entity to wrap cannot be null");
        }
        wrappedEntity = entityToWrap;
    }

    public String getUID() {
        return wrappedEntity.getUID();
    }

    public String getUIDType() {
        return wrappedEntity.getUIDType();
    }

    public Object getProperty(String propertyID) throws PropertyNotFoundException {
        return wrappedEntity.getProperty(propertyID);
    }

    public void setProperty(String propertyID, Object value)
            throws UniquePropertyValueConflictException, EntityPersistenceException {
        wrappedEntity.setProperty(propertyID, value);
    }

    public void save() throws EntityPersistenceException {
        wrappedEntity.save();
    }

    public void delete() throws EntityPersistenceException, EntityTypeNotDeletableException {
        wrappedEntity.delete();
    }

	public EntityType getEntityType() {
        return wrappedEntity.getEntityType();
	}

	/**
	 * Taken from the entity type, so every entity of the same type reports the same property IDs.
	 */
	public Set getPropertyIDs() {
        return getEntityType().getPropertyIDs();
	}

	public Set getPropertyIDs(EntityPropertyFilter propertyFilter) {
		return getEntityType().getPropertyIDs(propertyFilter);
	}

	public Iterator propertyDescriptorIterator() {
		return getEntityType().propertyIterator();
	}

	public Iterator propertyDescriptorIterator(EntityPropertyFilter propertyFilter) {
		return getEntityType().propertyIterator(propertyFilter);
	}

	public EntityProperty getPropertyDescriptor(String propertyID) {
		return getEntityType().getProperty(propertyID);
	}

	/**
	 * Compares the argument against the wrapped entity, so a wrapper compared with its own wrapped
	 * entity asks that entity whether it equals itself.
	 */
	public boolean equals(Object obj) {
		return wrappedEntity.equals(obj);
	}

	public int hashCode() {
		return wrappedEntity.hashCode();
	}
}
