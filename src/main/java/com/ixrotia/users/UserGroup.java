package com.ixrotia.users;

import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.PermissionContextOwner;

import java.util.Date;
import java.util.Set;

/**
 * Base class for user groups.
 */
public abstract class UserGroup implements PermissionContextOwner {
    /**
     * Supplies the standard user group permission catalog.
     */
    public static class UserGroupCatalogFinder implements PermissionCatalogFinder {
        /**
         * A fixed serialVersionUID keeps previously serialized finders readable after the class
         * changes, as long as it stays 1.
         */
        static final long serialVersionUID = 1l;

        /**
         * The finder holds no state; the catalog is fetched from UserGroupManager on every call.
         */
        public PermissionCatalog getCatalog() {
            return UserGroupManager.getStandardPermissionCatalog();
        }
    }

    public abstract int getId();

    public abstract int getID();

    public abstract String getUniqueID();

    public abstract String getName();

    public abstract void setName(String name) throws PersistificationException;

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract void setCreatedDate(Date date);

    public abstract String getFormattedCreatedDate();

    /**
     * Returns the user ids of all the known members of this group.
     *
     * @return id's of group members.
     */
    public abstract int[] getUserIDs();
    public abstract boolean containsUser(int userID);
    public abstract void addUser(int userID) throws PersistificationException;
    public abstract void addUser(int userID, boolean isUndoPreventer) throws PersistificationException;
    public abstract void removeUser(int userID) throws PersistificationException;
    public abstract void removeUser(int userID, boolean isUndoPreventer) throws PersistificationException;

    /**
     * Saves the properties of this UserGroup to the persistance store.
     * @throws PersistificationException if the UserGroup properties cannot be persisted.
     */
    public abstract void save() throws PersistificationException;
    
    /**
     * Returns <code>true</code> if the group allows users to join themselves.
     */
    public abstract boolean allowsSelfRegistration();

    public abstract void addParent(UserGroup group) throws PersistificationException;
    public abstract void removeParent(UserGroup group) throws PersistificationException;
    public abstract Set getParentGroupIDs();
    public abstract Set getChildGroupIDs();
    /**
     * The reload methods declare no checked exception, unlike the load methods. Implementations
     * must therefore handle a PersistificationException from loading inside reload.
     */
    protected abstract void reloadParentIDs();
    protected abstract void reloadChildIDs();
    protected abstract Set loadParentIDs() throws PersistificationException;
    protected abstract Set loadChildIDs() throws PersistificationException;

    /**
     * Concrete no-op, so subclasses override it only when they have data to upgrade.
     */
    public void upgradeTo4_0() {
        // Empty Implementation
    }
}
