/*
 * Wraps an entity that is both a parent and a child: the parent side is inherited from
 * ParentEntityWrapper, and the child-side methods here forward to the wrapped entity cast to
 * ChildEntity, like ChildEntityWrapper does. The wrapped entity must implement ChildEntity, which
 * is only checked when one of these methods runs.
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

public class ParentAndChildEntityWrapper extends ParentEntityWrapper implements ChildEntity {

	public ParentAndChildEntityWrapper(Entity entityToWrap) {
		super(entityToWrap);
	}

	protected ParentAndChildEntityWrapper() {
		this(null);
	}

	/**
	 * The cast is evaluated on each call, so a wrapped entity that is only a parent fails here
	 * with ClassCastException.
	 */
	public boolean canAddParent(ParentEntity parentEntity) {
		return ((ChildEntity) wrappedEntity).canAddParent(parentEntity);
	}

	public void addParent(ParentEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException {
		((ChildEntity) wrappedEntity).addParent(entityToAdd);
	}

	public boolean canRemoveParent(ParentEntity parentEntity) {
		return ((ChildEntity) wrappedEntity).canRemoveParent(parentEntity);
	}

	public void removeParent(ParentEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException {
		((ChildEntity) wrappedEntity).removeParent(entityToRemove);
	}

	/**
	 * Returns whatever set the wrapped entity builds, passing the type and recursive flag through
	 * unchanged.
	 */
	public Set getParents(EntityType entityType, boolean recursive)
			throws IllegalEntityRelationshipException, EntityPersistenceException,
			EntityTypeNotSearchableException {
		return ((ChildEntity) wrappedEntity).getParents(entityType, recursive);
	}

	public boolean hasParent(ParentEntity parentEntity, boolean recursive) throws EntityPersistenceException {
		return ((ChildEntity) wrappedEntity).hasParent(parentEntity, recursive);
	}

}
