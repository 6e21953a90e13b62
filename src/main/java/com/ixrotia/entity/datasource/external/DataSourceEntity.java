/*
 * Represents one entity whose property values sit in an in-memory map and whose storage and
 * parent/child links are handed to data sources. Property reads go through the entity type's
 * declared properties and coerce stored values to the declared class. Writes are validated first
 * (required, editable, type, uniqueness by query), then put into the map, and reach the data
 * source only through save. Relationship calls check the type's relation rules and cycles, then
 * use the data source that the manager captured at construction maps to the parent/child type
 * pair. delete detaches every direct parent and child, removes the entity from its data source,
 * then clears authorization and UID registrations; the principal methods walk the same relations
 * to build PrincipalSets, with special cases for the system user groups.
 */
package com.ixrotia.entity.datasource.external;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotDeletableException;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.implementations.datasource.DataSourceEntityManager;
import com.ixrotia.page.PageManager;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.UserManager;
import com.ixrotia.user.UserQueryResults;
import com.garderen.portal.log.LogWrapper;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class implements an DataSourceEntity.
 */
public class DataSourceEntity implements ChildEntity, ParentEntity, Principal, Permissionable, ShareableRepositoryElement
{
    /**
     * The class literal is cached in the static dataSourceEntityClass field, filled lazily by
     * loadClass; a missing class surfaces as NoClassDefFoundError while the class initializes.
     */
    protected static final LogWrapper LOG = new LogWrapper(DataSourceEntity.dataSourceEntityClass == null ? (DataSourceEntity.dataSourceEntityClass = loadClass("com.ixrotia.entity.datasource.external.DataSourceEntity")) : DataSourceEntity.dataSourceEntityClass, "com.ixrotia.entity.datasource.external");
    private EntityType entityType;
    private DataSource dataSource;
    /**
     * Values keyed by property ID, including the "uid" key read by getUID. setProperty writes into
     * this same map, and getPropertySettings hands out the same reference.
     */
    protected Map initialPropertySettings;
    private String entityTypeID;
    /**
     * isUser and isGuest are fixed once from the type ID in the constructor and never change
     * afterwards.
     */
    private boolean isUser = false;
    private boolean isGuest = false;
    /**
     * Used only in the debug message that delete logs for a null UID.
     */
    private String dataSourceID;
    /**
     * This field and the others above stay null with the no-args constructor; only the
     * three-argument constructor sets them.
     */
    private DataSourceEntityManager dataSourceEntityManager;

    // state ivar
    private boolean deleted = false;
    /**
     * Class objects cached on first use by typeCastToPropertyType through loadClass; comparisons
     * against them use equals, so only an exact class matches, not a subclass.
     */
    static Class dataSourceEntityClass;
    static Class integerClass;
    static Class longClass;
    static Class doubleClass;
    static Class floatClass;
    static Class stringClass;
    static Class booleanClass;

    /**
     * DataSourceEntity no-args constructor.
     */
    public DataSourceEntity()
    {
    }

    /**
     * DataSourceEntity constructor. Validates arguments to insure that the provided entity type is not null.
     * @param entityType The type of entity.
     * @param dataSource The data source.
     * @param initialPropertySettings The initial property settings.
     * @throws NullPointerException if entityType is null
     */
    public DataSourceEntity(EntityType entityType, DataSource dataSource, Map initialPropertySettings)
    {
        if (entityType == null)
        {
            throw new NullPointerException("DataSourceEntity: entityType is null.");
        }
        this.entityType = entityType;
        this.dataSource = dataSource;
        this.initialPropertySettings = initialPropertySettings;

        // save the entity type ID for use in calling the datasource
        entityTypeID = entityType.getID();
        // A guest gets a fixed UID and counts as a system principal; a standard user gets its
        // module sets removed on delete and skips the authorization cleanup.
        isUser = entityTypeID.equals("epi:user.standard");
        isGuest = entityTypeID.equals("epi:user.guest");

        dataSourceID = dataSource.getDataSourceConfig().getID();
        
        // The manager registered for this type ID is cast directly, so a manager of any other
        // class fails here with ClassCastException.
        dataSourceEntityManager = (DataSourceEntityManager) EntityManager.getEntityManager(entityTypeID);
    }
    
    /**
     * returns the datasource entity manager for this entity type
     * @return datasource entity manager
     */
    private DataSourceEntityManager getDataSourceEntityManager() {
    	// Returns the manager cached in the constructor; nothing is looked up again.
    	return dataSourceEntityManager;    	
    }

    public Map getPropertySettings()
    {
        // Changes made through the returned map bypass the checks in verifyInputForSetProperty.
        return initialPropertySettings;
    }

    public DataSource getDataSource()
    {
        // This data source handles creating, updating and deleting the entity itself; relationship
        // calls use the per-type-pair data source from getDataSource(parent, child).
        return dataSource;
    }

    private DataSource getDataSource(EntityType parent, EntityType child) throws EntityPersistenceException
    {
        // The lookup is keyed by the (parent type, child type) pair, so a relation may be stored
        // in a different data source from the entity; a null result becomes an
        // EntityPersistenceException naming both type IDs.
        DataSource ds = getDataSourceEntityManager().getDataSource(parent, child);
        if (ds == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("DataSourceEntity.getDataSource(): ");
            sb.append("can't find a data source for the parent relationship ");
            sb.append(parent.getID());
            sb.append(" and ");
            sb.append(child.getID());
            throw new EntityPersistenceException(sb.toString());
        }
        return ds;
    }

    public String getUIDType()
    {
        return entityTypeID;
    }

    public EntityType getEntityType()
    {
        return entityType;
    }

    public String getUID()
    {
        // A guest's UID ignores the map entirely; every other entity reads the "uid" entry, which
        // may be absent, and delete copes with a null UID.
        if (isGuest)
        {
            return "epi:user.guest";
        }
        else
        {
            // The cast requires the "uid" value to be a String; any other class fails with
            // ClassCastException.
            return (String) initialPropertySettings.get("uid");
        }
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    /**
     * Returns the property value cast to the property's data type. A property ID that the entity type
     * doesn't define but that starts with "vgn:datasource" returns this entity itself.
     */
    public Object getProperty(String propertyID) throws PropertyNotFoundException
    {
        // The "vgn:datasource" prefix is tested only when the type does not declare the property,
        // so a declared property with that prefix is read normally.
        if (!entityType.containsProperty(propertyID))
        {
            if (propertyID.startsWith("vgn:datasource"))
            {
                return this;
            }

            throw new PropertyNotFoundException(entityTypeID, propertyID);
        }

        // The map is read with the ID that the EntityProperty reports, not with the caller's
        // string.
        String propID = entityType.getProperty(propertyID).getID();
        // A key missing from the map yields null, which typeCastToPropertyType passes through
        // unchanged.
        return typeCastToPropertyType(initialPropertySettings.get(propID), entityType.getProperty(propID).getDataType());
    }

    public void setProperty(String propertyID, Object newValue) throws PropertyNotFoundException, PropertyNotEditableException,
            UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException,
            EntityPersistenceException
    {
        // Validation runs before the write, so any exception it throws leaves the map untouched.
        verifyInputForSetProperty(propertyID, newValue);
        String propID = entityType.getProperty(propertyID).getID();
        // Only the in-memory map changes; the data source sees the new value when save calls
        // updateEntity.
        initialPropertySettings.put(propID, newValue);
    }

    public void delete() throws EntityPersistenceException, EntityTypeNotDeletableException
    {
        // The flag is set only after delete(true) returns normally, so a delete that throws leaves
        // isDeleted false and save will not recreate the entity.
        delete(true);
        setDeleted(true);
    }

    public void delete(boolean checkDeletable) throws EntityPersistenceException, EntityTypeNotDeletableException
    {
        // Passing false lets a caller delete an entity whose type is marked not deletable.
        if (checkDeletable && !entityType.canDelete()) {
            throw new EntityTypeNotDeletableException(entityType, "Entity Type is marked not deletable");
        }
        
        String uid = getUID();

        // A null UID is not an error here; it is only logged at debug level, and the later steps
        // that need a UID are skipped.
        if (uid == null && LOG.willLogAtLevel(LogWrapper.DEBUG))
        {
            StringBuffer sb = new StringBuffer();
            sb.append("DataSourceEntity.delete(): ");
            sb.append("UID is null, this is ok as long as this is a secondary data source (i.e. LDAP): ");
            sb.append(dataSourceID);
            LOG.debug(sb.toString());
        }

        // delete any userModuleSets for the user
        if (uid != null && isUser) {
            // Module sets are removed before any relationship is broken, and only for standard
            // users that have a UID.
            PageManager.getInstance().deleteUserModuleSetsForUser(this);
        }
	  
        // delete all the parents as long as we can...
        for (Iterator itRel = entityType.getValidParentRelations().iterator(); itRel.hasNext();)
        {
            EntityRelation er = (EntityRelation) itRel.next();
            String etypeID = er.getRelatedEntityTypeID();
            // The related type object is resolved through the entity manager registered for that
            // type ID.
            Set parSet = getParents(EntityManager.getEntityManager(etypeID).getEntityType(etypeID), false);
            for (Iterator itPar = parSet.iterator(); itPar.hasNext();)
            {
                ((ParentEntity) itPar.next()).removeChild(this);
            }
        }
	  
        // delete all the children as long as we can...
        for(Iterator itRel = entityType.getValidChildRelations().iterator(); itRel.hasNext();) {
        	EntityRelation er = (EntityRelation) itRel.next();
        	String etypeID = er.getRelatedEntityTypeID();
        	// Mirror of the parent loop: each direct child of each valid child type is asked to
        	// drop this entity as a parent.
        	Set childSet = getChildren(EntityManager.getEntityManager(etypeID).getEntityType(etypeID), false);
        	for(Iterator itChild = childSet.iterator(); itChild.hasNext(); ) {
        		((ChildEntity) itChild.next()).removeParent(this);
        	}
        }
        // The entity is removed from its own data source only after all parent and child links are
        // detached.
        getDataSource().deleteEntity(this);

        // If the uid is null, then we havent really had anything done that we need to 'undo'...
        if (uid != null)
        {
            // Standard users skip this block; every other type with a UID, the guest included, is
            // removed both as Principal and as Permissionable.
            if (!isUser)
            {
                try
                {
                    AuthorizationManager.getAuthorizationManager().remove((Principal) this);
                    AuthorizationManager.getAuthorizationManager().remove((Permissionable)this);
                }
                catch (AuthorizationException e)
                {
                    // At this point the entity is already gone from its data source, and throwing
                    // here also skips the UID deregistration below.
                    throw new EntityPersistenceException(uid, e, "Unable to remove permissions");
                }
            }
            try
            {
                // A failure to deregister is logged as an error only, so delete still completes
                // normally.
                UIDRegistry.getInstance().deregisterUID(this);
            }
            catch (UIDException e)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("DataSourceEntity.delete(): ");
                sb.append("UIDException when trying to deregister UID ");
                sb.append(uid);
                LOG.error(sb.toString());
            }
        }
    }

    /**
     * If this entity was deleted, it is created again in the data source first;
     * then the data source is updated with this entity.
     */
    public void save() throws EntityPersistenceException
    {
        // A deleted entity is first recreated with the current map and UID, and the flag is
        // cleared only after creation succeeds; a unique-value conflict becomes an
        // EntityPersistenceException carrying the UID.
        if (isDeleted())
        {
            try
            {
                getDataSource().createEntity(entityType, getPropertySettings(), getUID());
            }
            catch (UniquePropertyValueConflictException e)
            {
                throw new EntityPersistenceException(getUID(), e.getMessage());
            }
            setDeleted(false);
        }
        // updateEntity runs in both cases, so a recreated entity is also updated straight after
        // creation.
        getDataSource().updateEntity(this);
    }

    public boolean canAddParent(ParentEntity entityToTest)
    {
        if (entityToTest == null) 
        {
            return false;
        }
        
        // The type rule is checked first and the more expensive cycle check only when it passes; a
        // persistence error during the cycle check counts as not allowed.
        boolean result = canAddParentOfType(entityToTest);
        if (result)
        {
            try {
                // The candidate is tested in the parent role and this entity in the child role,
                // the same order addParent uses.
                result = !isEntityRelationshipCyclical(entityToTest, this);
            } catch (EntityPersistenceException e) {
                result = false;
            }            
        }
        return result;
    }
    
    private boolean canAddParentOfType(ParentEntity entityToTest)
    {
        if (entityToTest == null) {
            return false;
        }
            
        boolean result = true;
        try {
            // getValidParentRelation throws for a type pair that is not a valid relation, which
            // maps to false; otherwise the relation's canAdd flag decides.
            result = entityType.getValidParentRelation(entityToTest.getEntityType()).canAdd();
        } catch (IllegalEntityRelationshipException e) {
            result = false;
        }
        return result;
    }
    
    public boolean canRemoveParent(ParentEntity entityToTest)
    {
        if (entityToTest == null) 
        {
            return false;
        }
        boolean result = true;
        try
        {
            // Same pattern as canAddParentOfType, but the relation's canRemove flag decides.
            result = entityType.getValidParentRelation(entityToTest.getEntityType()).canRemove();
        }
        catch (IllegalEntityRelationshipException e)
        {
            result = false;
        }
        return result;
    }

    public void addParent(ParentEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException
    {
        // Checks run in this order: null argument, type rule, cycle; each throws a different
        // exception, and nothing is written until all pass.
        if (entityToAdd == null)
        {
            throw new IllegalArgumentException("entityToAdd is null");
        }
        
        // only add in the parent if is ok for the datasource
        if (!canAddParentOfType(entityToAdd)) 
        {
            throw new IllegalEntityRelationshipException(entityToAdd.getEntityType(), entityType);
        }
        else if (isEntityRelationshipCyclical(entityToAdd, this))
        {
            throw new EntityPersistenceException("Relationship would be cyclical. Can't add.");
        }
        
        // The write goes to the data source mapped to the (parent type, this type) pair, not to
        // the field dataSource.
        getDataSource(entityToAdd.getEntityType(), entityType).addParent(this, entityToAdd);
    }

    public void removeParent(ParentEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException
    {
        if (entityToRemove == null)
        {
            throw new IllegalArgumentException("entityToRemove is null");
        }

        // only remove the parent if this data source allows it...
        if (!canRemoveParent(entityToRemove)) {
            // A type pair that is not a valid relation and a relation marked not removable both
            // end here.
            throw new IllegalEntityRelationshipException(entityToRemove.getEntityType(), this.entityType);
        }
        
        getDataSource(entityToRemove.getEntityType(), entityType).removeParent(this, entityToRemove);
    }

    public Set getParents(EntityType parentEntityType, boolean deep) throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException
    {
        if (parentEntityType == null)
        {
            throw new IllegalArgumentException("parentEntityType is null");
        }
        // An invalid parent type throws instead of returning an empty set, which is why delete
        // iterates only over valid parent relations.
        if (!entityType.isParentValid(parentEntityType))
        {
            throw new IllegalEntityRelationshipException(parentEntityType, entityType);
        }

        // deep is passed through unchanged; its meaning is left to the data source.
        return getDataSource(parentEntityType, entityType).getParents(this, parentEntityType, deep);
    }

    public boolean hasParent(ParentEntity entityToTest, boolean deep) throws EntityPersistenceException
    {
        if (entityToTest == null)
        {
            return false;
        }
        // Unlike getParents, an invalid type returns false here instead of throwing.
        if (!entityType.isParentValid(entityToTest.getEntityType()))
        {
            return false;
        }

        return getDataSource(entityToTest.getEntityType(), entityType).hasParent(this, entityToTest, deep);
    }
    
    public boolean canAddChild(ChildEntity entityToTest) {
        if (entityToTest == null) {
            return false;
        }
        
        // Mirror of canAddParent with the roles swapped: this entity is the parent and the
        // candidate the child.
        boolean result = canAddChildOfType(entityToTest.getEntityType());
        if (result)
        {
            try {
                result = !isEntityRelationshipCyclical(this, entityToTest);
            } catch (EntityPersistenceException e) {
                result = false;
            }            
        }
        return result;
    }

    /**
     * Detects a cycle by asking whether the proposed parent already has the proposed child above
     * it. Example: A is already a parent of B; adding B as A's parent calls this with (B, A); B is
     * not equal to A, B is a ChildEntity and A a ParentEntity, and B.hasParent(A, true) is true,
     * so the link is refused.
     */
    private boolean isEntityRelationshipCyclical(ParentEntity parentEntity, ChildEntity childEntity) throws EntityPersistenceException {
        boolean cyclical = false;
        
        // An entity can't be its own parent
        if (parentEntity.equals(childEntity)) {
            cyclical = true;
        }
        // If the parent we are trying to set is already a successor of the child, the relationship
        // is cyclical and is not allowed to added
        else if (parentEntity instanceof ChildEntity) {
            ChildEntity childParentEnt = (ChildEntity) parentEntity;
            if (childEntity instanceof ParentEntity) {
                ParentEntity parParentEnt = (ParentEntity) childEntity;
                
                if (childParentEnt.hasParent(parParentEnt, true)) {
                    cyclical = true;
                }
            }
        }
        
        return cyclical;
    }
    
    private boolean canAddChildOfType(EntityType entityType) {
    	if (entityType == null) {
    		return false;
    	}
    	boolean result = true;
        // The parameter shadows the entityType field: et is the candidate child's type, while
        // this.entityType is this entity's own type.
        EntityType et = entityType;
        // Validity is checked explicitly before the relation lookup; the catch below covers a
        // lookup that still throws.
        if (!this.entityType.isChildValid(et)) {    
            result = false;
        } else {
            try {
                if (!this.entityType.getValidChildRelation(et).canAdd()) {
                    result = false;
                }
            } catch (IllegalEntityRelationshipException e) {
                result = false;
            }
        }
        return result;
    	
    }
    public boolean canRemoveChild(ChildEntity entityToTest) {
        if (entityToTest == null) {
            return false;
        }
        boolean result = true;
        try {
            // An invalid type pair makes the lookup throw, which maps to false.
            result = entityType.getValidChildRelation(entityToTest.getEntityType()).canRemove();    
        } catch (IllegalEntityRelationshipException e) {
            result = false;
        }
        return result;
    }

    public void addChild(ChildEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException
    {
        if (entityToAdd == null)
        {
            throw new IllegalArgumentException("entityToAdd is null");
        }

        // only add in the child if is ok for the datasource
        if (!canAddChildOfType(entityToAdd.getEntityType())) 
        {
            // The exception takes this type as parent and the candidate's type as child, the
            // reverse of the order used in addParent.
            throw new IllegalEntityRelationshipException(entityType, entityToAdd.getEntityType());
        }
        else if (isEntityRelationshipCyclical(this, entityToAdd))
        {
            throw new EntityPersistenceException("Relationship would be cyclical. Can't add.");
        }        
        
        // The write goes to the data source mapped to the (this type, child type) pair.
        getDataSource(entityType, entityToAdd.getEntityType()).addChild(this, entityToAdd);
    }

    public void removeChild(ChildEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException
    {
        if (entityToRemove == null)
        {
            throw new IllegalArgumentException("entityToRemove is null");
        }
        // only remove the child if this data source allows it...
        if (!canRemoveChild(entityToRemove)) {
            throw new IllegalEntityRelationshipException(entityType, entityToRemove.getEntityType());
        }
        
        // Removal goes through the same pair-keyed data source that addChild uses.
        getDataSource(entityType, entityToRemove.getEntityType()).removeChild(this, entityToRemove);
    }

    public Set getChildren(EntityType childEntityType, boolean deep) throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException
    {
        if (childEntityType == null)
        {
            throw new IllegalArgumentException("childEntityType is null");
        }
        if (!entityType.isChildValid(childEntityType))
        {
            // An invalid child type throws, the same way getParents does for parents.
            throw new IllegalEntityRelationshipException(getEntityType(), childEntityType);
        }

        return getDataSource(entityType, childEntityType).getChildren(this, childEntityType, deep);
    }

    public boolean hasChild(ChildEntity entityToTest, boolean deep) throws EntityPersistenceException
    {
        if (entityToTest == null)
        {
            return false;
        }
        // Like hasParent, an invalid type gives false instead of an exception.
        if (!getEntityType().isChildValid(entityToTest.getEntityType()))
        {
            return false;
        }
        return getDataSource(entityType, entityToTest.getEntityType()).hasChild(this, entityToTest, deep);
    }

    private void verifyInputForSetProperty(String propertyID, Object newValue) throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException,
            PropertyRequiredException, EntityPersistenceException
    {
        EntityProperty p = getEntityType().getProperty(propertyID);

        // A null value passes the editable, type and uniqueness checks untouched; only a required
        // property rejects it.
        if (newValue == null)
        {
            if (p.isRequired())
            {
                throw new PropertyRequiredException(entityTypeID, p.getID());
            }

        }
        else
        {
            if (!p.isEditable())
            {
                throw new PropertyNotEditableException(entityTypeID, p.getID());
            }
            // isInstance accepts subclasses, so an Integer passes for a Number property, whereas
            // typeCastToPropertyType compares exact classes.
            if (!p.getDataType().isInstance(newValue))
            {
                throw new PropertyDataTypeMismatchException(p.getID(), p.getDataType(), newValue.getClass());
            }
            try
            {
                // When the type or the property cannot be searched, the uniqueness check is
                // skipped with a warning and the value is accepted.
                if (p.isUnique())
                {
                    if (entityAlreadyExistsWithPropertyValue(p, newValue))
                    {
                        throw new UniquePropertyValueConflictException(entityTypeID, p.getID(), newValue);
                    }
                }
            }
            catch (PropertyNotSearchableException e)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("DataSourceEntity.verifyInputForSetProperty(): ");
                sb.append("Unable to check for existing entity with unique property value.  ");
                sb.append("The property, ");
                sb.append(p.getID());
                sb.append(", is not searchable.");
                sb.append("Two entities with the same unique property value may exist.");
                LOG.warning(sb.toString());
            }
            catch (EntityTypeNotSearchableException e)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("DataSourceEntity.verifyInputForSetProperty(): ");
                sb.append("Unable to check for existing entity with unique property value.  ");
                sb.append("The entity type, ");
                sb.append(entityTypeID);
                sb.append(", is not searchable.");
                sb.append("Two entities with the same unique property value may exist.");
                LOG.warning(sb.toString());
            }
        }
    }

    private boolean entityAlreadyExistsWithPropertyValue(EntityProperty property, Object propertyValue)
            throws EntityTypeNotSearchableException, PropertyNotSearchableException, PropertyDataTypeMismatchException,
            PropertyNotFoundException, EntityPersistenceException
    {
        boolean entityAlreadyExists = false;

        EntityQueryResults qResults = null;
        try
        {
            // Queries every entity of this type whose property equals the new value, through the
            // query manager of the entity manager registered for this type ID.
            qResults = EntityManager.getEntityManager(entityTypeID).getQueryManager(getEntityType()).getEntities(getEntityType(), property.getID(), propertyValue);
            // The loop stops at the first match other than this entity; finding only this entity
            // (same type instance and UID) is no conflict, so setting a unique property to its
            // current value passes.
            while (qResults.hasNext() && !entityAlreadyExists)
            {
                Entity entity = (Entity) qResults.next();
                // if the returned entity has a different UID than this entity...we'll generate a violation
                if (!entity.equals(this))
                {
                    entityAlreadyExists = true;
                }
            }
        }
        catch (EntityTypeNotFoundException e)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("DataSourceEntity.entityAlreadyExistsWithPropertyValue(): ");
            sb.append("Could not find EntityManager for entity type ");
            sb.append(entityTypeID);
            // A lookup failure is logged and treated as no conflict, so the method returns false.
            LOG.error(sb.toString(), e); // this isn't a fatal error
        }
        catch (EntityTypeNotSupportedException e)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("DataSourceEntity.entityAlreadyExistsWithPropertyValue(): ");
            sb.append("Query manager did not support entity type ");
            sb.append(entityTypeID);
            LOG.error(sb.toString(), e); // this isn't a fatal error
        }
        finally
        {
            if (qResults != null)
            {
                // Results are closed in every path, including after the logged lookup failures.
                qResults.close();
            }
        }
        return entityAlreadyExists;
    }

    /**
     * Casts an object to the appropriate type.
     *
     * @param returnedValue Property value.
     * @param propertiesClass Class type of the property.
     * @return A property value of the appropriate type.
     */
    protected Object typeCastToPropertyType(Object returnedValue, Class propertiesClass)
    {
        // Converts only when the value's runtime class differs from the declared one. A BigDecimal
        // becomes the declared numeric wrapper or its string form; a String becomes a Boolean for
        // a Boolean property; any other mismatch is left as is and logged below.
        Object to_return = returnedValue;
        if (to_return != null && !propertiesClass.equals(to_return.getClass()))
        {
            if (to_return instanceof BigDecimal)
            {
                if (propertiesClass.equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass))
                {
                    // intValue drops the fraction, so a stored 12.7 is returned as Integer 12, and
                    // a value outside the int range keeps only its low-order 32 bits.
                    to_return = new Integer(((Number) to_return).intValue());
                }
                else if (propertiesClass.equals(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass))
                {
                    to_return = new Long(((Number) to_return).longValue());
                }
                else if (propertiesClass.equals(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass))
                {
                    to_return = new Double(((Number) to_return).doubleValue());
                }
                else if (propertiesClass.equals(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass))
                {
                    to_return = new Float(((Number) to_return).floatValue());
                }
                else if (propertiesClass.equals(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass))
                {
                    // BigDecimal.toString can use exponent notation, so a value built from "1E+3"
                    // is returned as "1E+3", not "1000".
                    to_return = to_return.toString();
                }
            }
            else if (propertiesClass.equals(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass) && returnedValue instanceof String)
            {
                // "1" gives true; otherwise Boolean.valueOf is true only for "true" in any case,
                // so "0", "yes" and "" all give false.
                if (returnedValue.equals("1"))
                {
                    to_return = new Boolean(true);
                }
                else
                    to_return = Boolean.valueOf(returnedValue.toString());
            }
        }

        // A value still of another class is returned unchanged after the error log; for example, a
        // Long stored for an Integer property stays a Long, because only BigDecimal values are
        // converted.
        if (to_return != null && !propertiesClass.equals(to_return.getClass()))
        {
            StringBuffer sb = new StringBuffer();
            sb.append("DataSourceEntity.typeCastToPropertyType()");
            sb.append(": Returning value for entity");
            sb.append(" - expected type = ");
            sb.append(propertiesClass.getName());
            sb.append(", returned type = ");
            sb.append(to_return.getClass().getName());
            LOG.error(sb.toString());
        }

        return to_return;
    }

    // override equals and hashcode
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        // Equality needs the very same EntityType instance, compared with !=, plus equal UIDs.
        // hashCode uses only the UID; equals needs a non-null UID.
        if (obj == null || !(obj instanceof Entity) || ((Entity) obj).getEntityType() != getEntityType())
        {
            return false;
        }
        else
        {
            return ((UniquelyIdentifiable) obj).getUID().equals(getUID());
        }
    }

    public int hashCode()
    {
        String uid = getUID();
        // A null UID hashes to 0, and every entity with the same UID hashes alike whatever its
        // type.
        return uid == null ? 0 : uid.hashCode();
    }

    private Entity getEntity(String uid) throws UIDException
    {
        // Resolves a UID to its entity through the registry, looked up under the type "Entities".
        return (Entity) UIDRegistry.getInstance().getObjectFromUIDandType(uid, "Entities");
    }

    /**
     * The two system groups are resolved through the registry with their type ID used as the UID:
     * "everyone" yields that group only, and "registered" yields itself plus "everyone" when
     * recursive. Any other type goes through getParents.
     */
    private Set getParentPrincipals(String parentEntityType, boolean recursive) throws EntityPersistenceException
    {
        Set parents = new HashSet();
        try
        {
            if (parentEntityType.equals("epi:usergroup.system.everyone"))
            {
                parents.add(getEntity(parentEntityType));
            }
            else if (parentEntityType.equals("epi:usergroup.system.registered"))
            {
                parents.add(getEntity(parentEntityType));
                if (recursive)
                {
                    parents.add(getEntity("epi:usergroup.system.everyone"));
                }
            }
            else
            {
                EntityManager parentEntityManager = EntityManager.getEntityManager(parentEntityType);
                EntityType parentType = parentEntityManager.getEntityType(parentEntityType);
                parents = getParents(parentType, recursive);
            }
        }
        catch (UIDException e)
        {
            throw new EntityPersistenceException(e.getMessage());
        }
        return parents;
    }

    private PrincipalSet getParentPrincipals(boolean recursive, boolean includeThis) throws AuthorizationException
    {
        // Merges the principals from every valid parent relation type; entity-management failures
        // are wrapped in AuthorizationException.
        Set parentPrincipals = new HashSet();
        try
        {
            for (Iterator it = getEntityType().getValidParentRelations().iterator(); it.hasNext();)
            {
                EntityRelation er = (EntityRelation) it.next();
                String parentEntityType = er.getRelatedEntityTypeID();
                parentPrincipals.addAll(getParentPrincipals(parentEntityType, recursive));
            }
        }
        catch (EntityManagementException e)
        {
            throw new AuthorizationException(e);
        }
        // includeThis adds the entity itself; for example, parents {P1, P2} with includeThis true
        // give {P1, P2, this}.
        if (includeThis)
        {
            parentPrincipals.add(this);
        }

        // The HashSet relies on equals and hashCode, so an entity reached through two relations
        // appears once.
        return new PrincipalSet(parentPrincipals);
    }

    private Set getChildPrincipals(String childEntityType, boolean recursive) throws EntityPersistenceException
    {
        Set children = new HashSet();
        try
        {
            // When the child type is the registered group, the group itself is added and, when
            // recursive, every user returned by UserManager.
            if (childEntityType.equals("epi:usergroup.system.registered"))
            {
                children.add(getEntity(childEntityType));
                if (recursive)
                {
                    for (UserQueryResults ur = UserManager.getInstance().getAllUsers(); ur.hasNext();)
                    {
                        children.add(ur.next());
                    }
                }
            }
            else if (entityTypeID.equals("epi:usergroup.system.registered") && childEntityType.equals("epi:user.standard"))
            {
                for (UserQueryResults ur = UserManager.getInstance().getAllUsers(); ur.hasNext();)
                {
                    children.add(ur.next());
                }
            }
            else
            {
                EntityManager childEntityManager = EntityManager.getEntityManager(childEntityType);
                EntityType childType = childEntityManager.getEntityType(childEntityType);
                // Other types use getChildren, so an invalid child type throws and is wrapped by
                // the caller.
                children = getChildren(childType, recursive);
            }
        }
        catch (UIDException e)
        {
            throw new EntityPersistenceException(e.getMessage());
        }
        return children;
    }

    private PrincipalSet getChildPrincipals(boolean recursive, boolean includeThis) throws AuthorizationException
    {
        // Mirror of the parent version: merges the children of every valid child relation type and
        // optionally adds this entity.
        Set childPrincipals = new HashSet();
        try
        {
            for (Iterator it = getEntityType().getValidChildRelations().iterator(); it.hasNext();)
            {
                EntityRelation er = (EntityRelation) it.next();
                String childEntityType = er.getRelatedEntityTypeID();
                childPrincipals.addAll(getChildPrincipals(childEntityType, recursive));
            }
        }
        catch (EntityManagementException e)
        {
            throw new AuthorizationException(e);
        }
        if (includeThis)
        {
            childPrincipals.add(this);
        }

        return new PrincipalSet(childPrincipals);
    }

    public PrincipalSet getParentPrincipals(boolean includeThis) throws AuthorizationException
    {
        // The plain variants pass recursive false and the getAll variants pass true; all four
        // delegate to the two private builders.
        return getParentPrincipals(false, includeThis);
    }

    public PrincipalSet getAllParentPrincipals(boolean includeThis) throws AuthorizationException
    {
        return getParentPrincipals(true, includeThis);
    }

    public PrincipalSet getChildPrincipals(boolean includeThis) throws AuthorizationException
    {
        return getChildPrincipals(false, includeThis);
    }

    public PrincipalSet getAllChildPrincipals(boolean includeThis) throws AuthorizationException
    {
        return getChildPrincipals(true, includeThis);
    }

    /**
     * Return true if this principal is a system principal (i.e. cannot be deleted, or modified)
     */
    public boolean isSystemPrincipal()
    {
        // The guest is the only entity treated as a system principal.
        if (isGuest)
        {
            return true;
        }
        return false;
    }

    /**
     * Get a boolean stating whether or not this Permissionables has end user permissions.
     * 
     * @return a boolean stating whether or not this Permissionables has end user permissions.
     */
    public boolean hasEndUserPermissions()
    {
        return false;
    }

    // authSpace is STD or CST.
    public com.ixrotia.authorization.AuthorizationSpace getAuthorizationSpace(String authSpace) 
    	throws AuthorizationSpaceException
    {
        // Null or any value other than "std" and "cst" throws IllegalArgumentException, "cst"
        // throws AuthorizationSpaceException, and "std" returns the manager's "user_group" space.
        if(authSpace == null
           || !(authSpace.equals("std") || authSpace.equals("cst")))
        {
            throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter.");
        }
        
        if (authSpace.equals("cst"))
     		throw new AuthorizationSpaceException("usergroups only have a standard space.");
     		
     	AuthorizationManager AM = AuthorizationManager.getAuthorizationManager();
     	AuthorizationSpace auth = null;
     	try {
     		// A failed lookup is only logged, so the method then returns null instead of throwing.
     		auth = AM.getAuthorizationSpace("user_group");
    	} catch (AuthorizationSpaceException ase) {
    		StringBuffer sb = new StringBuffer();
    		sb.append("DataSourceEntity.getAuthorizationSpace(): Error ");
    		sb.append(ase.getMessage());
    		LOG.error(sb.toString());
    	} 
     	return auth;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static field
     * initializer and typeCastToPropertyType can call it without a throws clause.
     */
    static Class loadClass(String className)
    {
        Class clazz;
        try {
            clazz = Class.forName(className);    
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }
}
