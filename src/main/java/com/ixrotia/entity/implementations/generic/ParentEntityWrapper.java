package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;

import java.util.Set;

/**
 * A {@link ParentEntity} wrapper implementation that allows one to easily create a
 * new {@link Entity} implementation by extending this class, passing the wrapped parent
 * entity to wrap to the constructor, and selectively overriding only those methods
 * that need to provide different functionality. The wrapper's method defaults to
 * invoking the coresponding method on the wrapped entity.
 */
public class ParentEntityWrapper extends EntityWrapper implements ParentEntity {
    
    /**
     * Constructs a ParentEntityWrapper object.
     * 
     * @param entityToWrap the parend entity to wrap.
     */
    public ParentEntityWrapper(Entity entityToWrap) {
        // Each ParentEntity method below casts wrappedEntity to ParentEntity. The parameter is
        // typed Entity, so a wrapped entity that is not a ParentEntity is not rejected here; it
        // fails with ClassCastException on the first delegated call.
        super(entityToWrap);
    }


    /**
     * Constructs a ParentEntityWrapper object that wraps no entity.
     */
    protected ParentEntityWrapper() {
        // For subclasses only; it passes null to the single-argument constructor as the entity to
        // wrap.
        this(null);
    }
    //-----------------------------------------------------------------------------------//
    //  Start of ParentEntity implementation

    /**
     * @see com.ixrotia.entity.ParentEntity#canAddChild(ChildEntity)
     */
    public boolean canAddChild(ChildEntity childEntity) {
        // The check and the action are delegated separately. A subclass that overrides canAddChild
        // or canRemoveChild without the matching addChild or removeChild lets the check and the
        // action disagree.
        return((ParentEntity)wrappedEntity).canAddChild(childEntity);
    }

    /**
     * @see com.ixrotia.entity.ParentEntity#canRemoveChild(ChildEntity)
     */
    public boolean canRemoveChild(ChildEntity childEntity) {
        return((ParentEntity)wrappedEntity).canRemoveChild(childEntity);
    }

    /**
     * @see com.ixrotia.entity.ParentEntity#addChild(ChildEntity)
     */
    public void addChild(ChildEntity entityToAdd)
            throws IllegalEntityRelationshipException, EntityPersistenceException {
        
        ((ParentEntity)wrappedEntity).addChild(entityToAdd);
    }
    
    /** 
     * @see com.ixrotia.entity.ParentEntity#removeChild(ChildEntity)
     */
    public void removeChild(ChildEntity entityToRemove)
            throws IllegalEntityRelationshipException, EntityPersistenceException {
        
        ((ParentEntity)wrappedEntity).removeChild(entityToRemove);
    }

    /**
     * @see com.ixrotia.entity.ParentEntity#getChildren(EntityType,boolean)
     */
    public Set getChildren(EntityType entityType, boolean recursive)
            throws IllegalEntityRelationshipException, EntityPersistenceException,
            EntityTypeNotSearchableException {
        
        // The wrapped entity's Set is returned without a copy being made here. recursive is passed
        // through unchanged.
        return((ParentEntity)wrappedEntity).getChildren(entityType,recursive);
    }
        
    /** 
     * @see com.ixrotia.entity.ParentEntity#hasChild(ChildEntity,boolean)
     */
    public boolean hasChild(ChildEntity childEntity, boolean recursive)
            throws EntityPersistenceException {
        
        return((ParentEntity)wrappedEntity).hasChild(childEntity,recursive);
    }
    
    //  End of ParentEntity implementation
    //-----------------------------------------------------------------------------------//
}
