/*
 * Presents a stored entity as a user group by holding it in the superclass field wrappedEntity and
 * forwarding every call to it. Tree, permission and principal calls first cast the wrapped entity
 * to ChildEntity, ParentEntity, Permissionable or Principal, so the entity must implement all four
 * or those calls throw ClassCastException. Only getParents and getChildren add a step of their
 * own: they fetch the raw entity set and hand it, with the requested entity type, to
 * EntitySetWrapperFactory, whose result is what the caller receives.
 */
package com.ixrotia.user;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotDeletableException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.implementations.generic.ParentAndChildEntityWrapper;
import com.ixrotia.repository.ShareableRepositoryElement;

import java.util.Set;

public class UserGroup extends ParentAndChildEntityWrapper implements
        ParentEntity, ChildEntity, Permissionable, ShareableRepositoryElement,
        Principal {

    /**
     * Property key for a group's title, for use with getProperty and setProperty.
     */
    public final static String TITLE_PROPERTY_ID = "title";

    /**
     * Package-private, so groups are built inside this package; UserGroupManager makes them after
     * creating, finding or type-checking an entity.
     */
    UserGroup(Entity entityToWrap) {
        super(entityToWrap);
    }

    private UserGroup() {
        this(null);
    }

    public String getUID() {
        return wrappedEntity.getUID();
    }

    public Object getProperty(String propertyID) {
        return wrappedEntity.getProperty(propertyID);
    }

    /**
     * Uniqueness checks and storage happen in the wrapped entity; a
     * UniquePropertyValueConflictException or EntityPersistenceException from it reaches the
     * caller as thrown.
     */
    public void setProperty(String propertyID, Object value)
            throws UniquePropertyValueConflictException,
            EntityPersistenceException {
        wrappedEntity.setProperty(propertyID, value);
    }

    public void save() throws EntityPersistenceException {
        wrappedEntity.save();
    }

    public void delete() throws EntityPersistenceException,
            EntityTypeNotDeletableException {
        wrappedEntity.delete();
    }

    /**
     * Two steps: getParentsAsEntitys returns the wrapped entity's own parent set, then the
     * factory's shared instance converts it for entityType. The recursive flag is passed through
     * untouched, so its meaning is whatever the wrapped entity gives it.
     */
    public Set getParents(EntityType entityType, boolean recursive)
            throws EntityPersistenceException {
        Set parents = getParentsAsEntitys(entityType, recursive);
        return EntitySetWrapperFactory.getInstance().getWrappedSet(entityType,
                parents);
    }

    /**
     * Protected and returns the unconverted set, so subclasses can reach the raw parent entities
     * without going through the factory.
     */
    protected Set getParentsAsEntitys(EntityType entityType, boolean recursive)
            throws EntityPersistenceException {
        return ((ChildEntity) wrappedEntity).getParents(entityType, recursive);
    }

    public boolean hasParent(ParentEntity parentEntity, boolean recursive)
            throws EntityPersistenceException {
        return ((ChildEntity) wrappedEntity).hasParent(parentEntity, recursive);
    }

    public void addParent(ParentEntity entityToAdd)
            throws EntityPersistenceException {
        ((ChildEntity) wrappedEntity).addParent(entityToAdd);
    }

    public boolean canAddParent(ParentEntity parentEntity) {
        return ((ChildEntity) wrappedEntity).canAddParent(parentEntity);
    }

    public void removeParent(ParentEntity entityToRemove)
            throws EntityPersistenceException {
        ((ChildEntity) wrappedEntity).removeParent(entityToRemove);
    }

    public boolean canRemoveParent(ParentEntity parentEntity) {
        return ((ChildEntity) wrappedEntity).canRemoveParent(parentEntity);
    }

    /**
     * Mirrors getParents: raw children come from getChildrenAsEntitys and are then converted by
     * EntitySetWrapperFactory for the given type.
     */
    public Set getChildren(EntityType entityType, boolean recursive)
            throws EntityPersistenceException {
        Set children = getChildrenAsEntitys(entityType, recursive);
        return EntitySetWrapperFactory.getInstance().getWrappedSet(entityType,
                children);
    }

    protected Set getChildrenAsEntitys(EntityType entityType, boolean recursive)
            throws EntityPersistenceException {
        return ((ParentEntity) wrappedEntity).getChildren(entityType,
                recursive);
    }

    public boolean hasChild(ChildEntity childEntity, boolean recursive)
            throws EntityPersistenceException {
        return ((ParentEntity) wrappedEntity).hasChild(childEntity, recursive);
    }

    public void addChild(ChildEntity entityToAdd)
            throws EntityPersistenceException {
        ((ParentEntity) wrappedEntity).addChild(entityToAdd);
    }

    public boolean canAddChild(ChildEntity childEntity) {
        return ((ParentEntity) wrappedEntity).canAddChild(childEntity);
    }

    public void removeChild(ChildEntity entityToRemove)
            throws EntityPersistenceException {
        ((ParentEntity) wrappedEntity).removeChild(entityToRemove);
    }

    public boolean canRemoveChild(ChildEntity childEntity) {
        return ((ParentEntity) wrappedEntity).canRemoveChild(childEntity);
    }

    /**
     * Authorization answers come from the wrapped entity as a Permissionable; the group adds no
     * rules of its own.
     */
    public boolean hasEndUserPermissions() {
        return ((Permissionable) wrappedEntity).hasEndUserPermissions();
    }

    public AuthorizationSpace getAuthorizationSpace(String spaceType)
            throws AuthorizationSpaceException {
        return ((Permissionable) wrappedEntity)
                .getAuthorizationSpace(spaceType);
    }

    /**
     * Both the inclusive flag and the difference between the single-level and getAll variants are
     * left to the wrapped Principal.
     */
    public PrincipalSet getParentPrincipals(boolean inclusive)
            throws AuthorizationException {
        return ((Principal) wrappedEntity).getParentPrincipals(inclusive);
    }

    public PrincipalSet getAllParentPrincipals(boolean inclusive)
            throws AuthorizationException {
        return ((Principal) wrappedEntity).getAllParentPrincipals(inclusive);
    }

    public PrincipalSet getChildPrincipals(boolean inclusive)
            throws AuthorizationException {
        return ((Principal) wrappedEntity).getChildPrincipals(inclusive);
    }

    public PrincipalSet getAllChildPrincipals(boolean inclusive)
            throws AuthorizationException {
        return ((Principal) wrappedEntity).getAllChildPrincipals(inclusive);
    }

    public boolean isSystemPrincipal() {
        return ((Principal) wrappedEntity).isSystemPrincipal();
    }

    /**
     * Equality is decided by the wrapped entity's equals, given obj unchanged; hashCode below
     * likewise returns the wrapped entity's hash.
     */
    public boolean equals(Object obj) {
        return wrappedEntity.equals(obj);
    }

    public int hashCode() {
        return wrappedEntity.hashCode();
    }

    public EntityType getEntityType() {
        return wrappedEntity.getEntityType();
    }

    public String getUIDType() {
        return wrappedEntity.getUIDType();
    }
}
