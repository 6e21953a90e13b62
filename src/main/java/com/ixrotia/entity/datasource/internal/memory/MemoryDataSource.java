/*
 * Keeps entities and their parent-child links in plain hash maps owned by one data source
 * instance. createEntity builds a MemoryEntity and files it by UID, and getObjectFromUID reads it
 * back from the same map. addChild and removeChild keep two mirror maps in step: one from each
 * parent UID to its child UIDs, and one from each child UID to its parent UIDs. getParents and
 * getChildren read those maps, resolve each UID through the UIDRegistry singleton, and filter the
 * results by entity type ID. Delete, update and query requests are logged and refused with
 * UnsupportedOperationException.
 */
package com.ixrotia.entity.datasource.internal.memory;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.external.DataSourceBase;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MemoryDataSource extends DataSourceBase {

    /** Core logging instance for logging support */
    private static final LogWrapper LOG = new LogWrapper(MemoryDataSource.memoryDataSourceClass == null ?
                                                         (memoryDataSourceClass = loadClass("com.ixrotia.entity.datasource.internal.memory.MemoryDataSource")) : MemoryDataSource.memoryDataSourceClass,
                                                                                              "com.ixrotia.entity.datasource.internal");

    /**
     * Maps each entity UID to the MemoryEntity created for it. Entries are only ever added here,
     * since deleteEntity refuses every call.
     */
    private HashMap memoryEntities = new HashMap();
    /**
     * Parent UID to an inner HashMap whose keys and values are both child UIDs, used as a set, so
     * adding the same pair twice still leaves one entry.
     */
    private HashMap childLists = new HashMap();
    /**
     * Mirror of childLists, from child UID to an inner map of parent UID to parent UID; addChild
     * and removeChild update both maps so the two views agree.
     */
    private HashMap parentLists = new HashMap();

	/**
	 * Looks up by uid alone and never reads entityType, so an entity of any type is returned if
	 * the UID matches. A miss throws UIDNotFoundException with the uid in its message.
	 */
	public UniquelyIdentifiable getObjectFromUID(EntityType entityType, String uid) throws UIDException {

		MemoryEntity memoryEntity = (MemoryEntity)memoryEntities.get(uid);
		if (memoryEntity == null) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append("MemoryDataSource.getObjectFromUID(): Entity with uid ");
			errorMessage.append(uid);
			errorMessage.append(" not found");
			throw new UIDNotFoundException ( errorMessage.toString());
		}
		return memoryEntity;
	}

	/**
	 * The new entity is stored under the UID it reports after construction. uniqueProperty is not
	 * read here, and any property exception the MemoryEntity constructor throws passes straight
	 * out before anything is stored.
	 */
	public com.ixrotia.entity.Entity createEntity(EntityType entityType, java.util.Map initialPropertySettings, String uniqueProperty)
			throws EntityPersistenceException, UniquePropertyValueConflictException, UnsupportedOperationException {
		
		MemoryEntity memoryEntity = new MemoryEntity(entityType, this, initialPropertySettings);
		memoryEntities.put(memoryEntity.getUID(), memoryEntity);
		return memoryEntity;
    }

	/**
	 * Deleting a data source entity is not supported; always throws.
	 */
    public void deleteEntity(com.ixrotia.entity.Entity entityToDelete) throws EntityPersistenceException, UnsupportedOperationException {
		LOG.error("MemoryDataSource.deleteEntity: unsupported operation called");
		throw new UnsupportedOperationException("MenoryDataSource.deleteEntity");
	}
	
	/**
	 * Updating a data source entity is not supported; always throws.
	 */
    public void updateEntity(com.ixrotia.entity.Entity entityToSave) throws EntityPersistenceException, UnsupportedOperationException {
		LOG.error("MemoryDataSource.updateEntity: unsupported operation called");
		throw new UnsupportedOperationException("MenoryDataSource.updateEntity");
	}

	/**
	 * Returns 1 for every entity type, whatever is actually stored.
	 */
	public int getEntityCountEstimate(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException {
		return 1;
	}

    /**
     * Both inner maps are created on first use. Example: addChild(P, C) leaves childLists as
     * {P:{C:C}} and parentLists as {C:{P:P}}, and repeating the call changes nothing.
     */
    public void addChild(ParentEntity parentEntity, ChildEntity entityToAdd) throws EntityPersistenceException {

		HashMap children = (HashMap)childLists.get(parentEntity.getUID());
		if (children == null) {
			children = new HashMap();
			childLists.put(parentEntity.getUID(), children);
		}
		children.put(entityToAdd.getUID(), entityToAdd.getUID());

		HashMap parents = (HashMap)parentLists.get(entityToAdd.getUID());
		if (parents == null) {
			parents = new HashMap();
			parentLists.put(entityToAdd.getUID(), parents);
		}
		parents.put(parentEntity.getUID(), parentEntity.getUID());
    }

    public void removeChild(ParentEntity parentEntity, ChildEntity entityToRemove) throws EntityPersistenceException {

		HashMap children = (HashMap)childLists.get(parentEntity.getUID());
		// Throws only when this parent has never had a child added. Once its inner map exists it
		// is kept even when emptied, so removing a missing or already removed child then returns
		// silently.
		if (children == null) {
			throw new EntityPersistenceException(parentEntity.getUID(), "Parent Entity has no children");
		}
		children.remove(entityToRemove.getUID());
		
		HashMap parents = (HashMap)parentLists.get(entityToRemove.getUID());
		// The parent side is updated only when the child has an entry; a missing entry is skipped
		// rather than reported.
		if (parents != null) {
			parents.remove(parentEntity.getUID());
		}
    }

    public boolean hasChild(ParentEntity parentEntity, ChildEntity childEntity, boolean recursive) throws EntityPersistenceException {

		// A recursive check is rejected with IllegalArgumentException, not the declared
		// EntityPersistenceException.
		if (recursive) {
			throw new IllegalArgumentException("MemoryDataSource.hasChild: recursion not supported");
		}

		boolean ret = false;
		HashMap children = (HashMap)childLists.get(parentEntity.getUID());
		// A child counts as present when its UID is a key; the stored value is that UID and so is
		// never null.
		if ((children != null) && (children.get(childEntity.getUID()) != null)) {
			ret = true;
		}
		return ret;
    }

    public Set getParents(ChildEntity childEntity, EntityType parentEntityType, boolean recursive) throws EntityPersistenceException, UnsupportedOperationException {

		// recursive is not supported...
		if (recursive) {
			throw new IllegalArgumentException("MemoryDataSource.getParents: recursion not supported");
		}

		// An unknown child yields an empty set, not an error.
		HashSet ret = new HashSet();
		HashMap parents = (HashMap)parentLists.get(childEntity.getUID());
		if (parents != null) {
			try {
				Iterator iter = parents.values().iterator();
				while (iter.hasNext()) {
					String parentUID = (String)iter.next();
					// Parents are resolved through the UIDRegistry singleton rather than
					// memoryEntities and kept only when their type ID equals parentEntityType's
					// ID. A UID the registry cannot resolve aborts the whole call, wrapped in
					// EntityPersistenceException.
					ParentEntity parent = (ParentEntity)UIDRegistry.getInstance().getObjectFromUID(parentUID);
					if (parent.getEntityType().getID().equals(parentEntityType.getID())) {
						ret.add(parent);
					}
				}
			} catch (UIDException e) {
				throw new EntityPersistenceException(e);
			}
		}
		return ret;
    }
	
    public Set getChildren(ParentEntity parentEntity, EntityType childEntityType, boolean recursive) throws EntityPersistenceException {

		// recursive is not supported and is ignored
		HashSet ret = new HashSet();
		HashMap children = (HashMap)childLists.get(parentEntity.getUID());
		if (children != null) {
			try {
				Iterator iter = children.values().iterator();
				while (iter.hasNext()) {
					String childUID = (String)iter.next();
					// Uses the same registry lookup and type-ID filter as getParents. An unknown
					// parent gives an empty set.
					ChildEntity child = (ChildEntity)UIDRegistry.getInstance().getObjectFromUID(childUID);
					if (child.getEntityType().getID().equals(childEntityType.getID())) {
						ret.add(child);
					}
				}
			} catch (UIDException e) {
				throw new EntityPersistenceException(e);
			}
		}
		return ret;
    }

    public DataSourceEntityQuery createQuery(EntityType type, QueryResultsFormatter resultsFormatter) throws UnsupportedOperationException {
		LOG.error("MemoryDataSource.createQuery: unsupported operation called");
		throw new UnsupportedOperationException("MenoryDataSource.createQuery");
	}
	
	static Class memoryDataSourceClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static LOG
	 * initializer can call this without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
