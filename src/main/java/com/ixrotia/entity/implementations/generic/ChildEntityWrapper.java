/*
 * Adapts an Entity to the ChildEntity interface by forwarding every parent-relationship call to
 * the wrapped entity, cast to ChildEntity at the moment of each call. The generic property,
 * persistence and identity calls come from EntityWrapper, which owns the wrapped entity. The
 * wrapped entity must implement ChildEntity, but that is only checked when a parent method first
 * runs, as a ClassCastException.
 */
package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;

import java.util.Set;

public class ChildEntityWrapper extends EntityWrapper implements
        ChildEntity {

    /**
     * Leaves wrappedEntity null, so a subclass using this constructor must assign it before any
     * forwarded call.
     */
    protected ChildEntityWrapper() {
    }

    /**
     * A null entity is rejected by the EntityWrapper constructor with a NullPointerException.
     */
    public ChildEntityWrapper(Entity entityToWrap) {
        super(entityToWrap);
    }

    public boolean canAddParent(ParentEntity parentEntity) {
        return ((ChildEntity) wrappedEntity).canAddParent(parentEntity);
    }

    public boolean canRemoveParent(ParentEntity parentEntity) {
        return ((ChildEntity) wrappedEntity).canRemoveParent(parentEntity);
    }

    public void addParent(ParentEntity entityToAdd)
            throws IllegalEntityRelationshipException, EntityPersistenceException {

        ((ChildEntity) wrappedEntity).addParent(entityToAdd);
    }

    public void removeParent(ParentEntity entityToRemove)
            throws IllegalEntityRelationshipException, EntityPersistenceException {

        ((ChildEntity) wrappedEntity).removeParent(entityToRemove);
    }

    /**
     * The set is whatever the wrapped entity builds; the recursive flag is passed through
     * unchanged.
     */
    public Set getParents(EntityType entityType, boolean recursive)
            throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException {

        return ((ChildEntity) wrappedEntity).getParents(entityType, recursive);
    }

    public boolean hasParent(ParentEntity parentEntity, boolean recursive)
            throws EntityPersistenceException {

        return ((ChildEntity) wrappedEntity).hasParent(parentEntity, recursive);
    }

}
