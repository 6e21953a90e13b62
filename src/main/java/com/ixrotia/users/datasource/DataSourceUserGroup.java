/*
 * Wraps one entity-layer group object and keeps GenericUserGroup's fields (id, uniqueID, name,
 * description, ownerID, createdDate) in step with it. The protected constructors copy an existing
 * entity into those fields. The public constructors first insert a new entity, either with a UID
 * the caller gives or with retries after UID conflicts. save() pushes the fields back onto the
 * entity, while the membership and hierarchy calls act directly on the entity's child and parent
 * links. Equality and hashing both rest on uniqueID, so it must be set before a group goes into a
 * hash-based collection.
 */
package com.ixrotia.users.datasource;

import com.ixrotia.common.StringUtils;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.external.DataSourceUIDFactory;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.generic.GenericUserGroup;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is the UserGroup implementation that extends GenericUserGroup and
 * delegates the persistent properties to an EntityUserGroup
 */
public class DataSourceUserGroup extends GenericUserGroup
{
    private final static LogWrapper LOG = new LogWrapper (DataSourceUserGroup.class, "com.ixrotia.users.datasource");
    /**
     * Bounds the retries in insertGroupWithRetry after UID conflicts; with 10, at most 11 inserts
     * are tried in all.
     */
    private static final int MAX_SAVE_ATTEMPTS = 10;

    /**
     * Backing entity; every read and write of persistent data in this class goes through it, and
     * the public constructors get it from insertGroup.
     */
    private UserGroup group;

    int[] userIds;

    /**
     * Builds a wrapper around a group already loaded from the entity layer, reading its properties
     * by their plain names; no insert happens here.
     */
    protected DataSourceUserGroup(DataSourceUserGroupManager manager, UserGroup user) throws EntityPersistenceException
    {
        super(manager, StringUtils.getTrimString(user.getProperty("title")), StringUtils.getTrimString(user.getProperty("description")));
        // The entity must carry an "id" property, otherwise the unboxing here throws
        // NullPointerException.
        id = ((Integer) user.getProperty("id")).intValue();
        uniqueID = (String)user.getProperty("uid");
        ownerID = -1;
        // The owner is read only when the group type declares it; a type without it, or a null
        // value, leaves ownerID at -1.
        if (user.getEntityType().containsProperty("owner"))
        {
            Integer ownerIDInteger = (Integer) user.getProperty("owner");
            if (ownerIDInteger != null)
            {
                ownerID = ownerIDInteger.intValue();
            }
        }
        createdDate = (Date) user.getProperty("created_date");
        this.group = user;
    }

    /**
     * Same copy as the constructor above, except each property name is first mapped through the
     * system manager's getPropertyID.
     */
    protected DataSourceUserGroup(DataSourceSystemUserGroupManager manager, UserGroup user) throws EntityPersistenceException
    {
        super(manager, StringUtils.getTrimString(user.getProperty("title")), StringUtils.getTrimString(user.getProperty("description")));
        id = ((Integer) user.getProperty("id")).intValue();
        uniqueID = (String)user.getProperty("uid");
        ownerID = -1;
        // Without an owner property the owner stays -1
        if (manager.getPropertyID("owner") != null)
        {
            Integer ownerIDInteger = (Integer) user.getProperty(manager.getPropertyID("owner"));
            if (ownerIDInteger != null)
            {
                ownerID = ownerIDInteger.intValue();
            }
        }
        createdDate = (Date) user.getProperty(manager.getPropertyID("created_date"));
        this.group = user;
    }

    /**
     * Creates and persists a new group with no UID of its own, so the first insert sends no "uid"
     * key and a UID is only generated here if that insert conflicts on it.
     */
    public DataSourceUserGroup(UserGroupManager mgr, String n, String d) throws EntityPersistenceException, UniquePropertyValueConflictException
    {
        super(mgr, n, d);
        uniqueID = null;
        // -1 marks the id as not yet assigned while the insert runs.
        id = -1;
        insertGroupWithRetry();
        // Both values are read back from the stored entity, so they hold whatever UID and id the
        // insert ended with, including ones filled in by the entity layer when none were passed.
        uniqueID = group.getUID();
        id = ((Integer) group.getProperty("id")).intValue();
    }

    /**
     * Constructor used to create UserGroups Where UID is passed in
     * 
     * @param mgr
     * @param n
     * @param d
     * @param uid
     * @throws EntityPersistenceException
     * @throws UniquePropertyValueConflictException
     */
    public DataSourceUserGroup(UserGroupManager mgr, String n, String d, String uid) throws EntityPersistenceException, UniquePropertyValueConflictException
    {
        super(mgr, n, d);
        this.uniqueID = uid;
        // insertGroup derives the id from uid.hashCode(), and a conflict on the given UID goes
        // straight to the caller with no retry.
        insertGroup();
    }

    /**
     * Does the insert with a retry. Note: this ONLY handles
     * potential UID collisions and rethrows the exception if its anything other
     * than a UID problem.
     * 
     * @throws EntityPersistenceException
     * @throws UniquePropertyValueConflictException
     */
    private void insertGroupWithRetry() throws EntityPersistenceException, UniquePropertyValueConflictException
    {
        boolean uidOK = false;
        int attempts = 0;
        // Each pass tries one insert. A conflict on "uid" with attempts still under the limit
        // draws a fresh UID and loops; for example attempts 9 retries once more and becomes 10,
        // after which the next uid conflict is rethrown. A conflict on any other property is
        // rethrown at once, and other exceptions pass through uncaught.
        while (!uidOK)
        {
            try
            {
                insertGroup();
                uidOK = true; // didn't throw - break the loop
            }
            catch (UniquePropertyValueConflictException e)
            {
                if (e.getUniquePropertyID().equals("uid") && attempts < MAX_SAVE_ATTEMPTS)
                {
                    if (attempts < MAX_SAVE_ATTEMPTS)
                    {
                        // The new UID must be in place before the next insertGroup pass, since
                        // that pass sends uniqueID and its hash as the "uid" and "id" values.
                        setUniqueID();
                        attempts++;
                    }

                }
                else
                { // Not a UID problem, or out of attempts
                    throw e;
                }
            }
        }
    }

    /**
     * Shared insert method for constructor shared between both constructors
     * 
     * @throws EntityPersistenceException
     * @throws UniquePropertyValueConflictException
     */
    private void insertGroup() throws EntityPersistenceException, UniquePropertyValueConflictException
    {
        // The cast means the group's manager must be a DataSourceUserGroupManager; the
        // entity-layer manager it exposes performs the actual create.
        com.ixrotia.user.UserGroupManager userGroupManager = ((DataSourceUserGroupManager) groupManager).getUserGroupManager();

        // insert stuff
        HashMap params = new HashMap();
        // uid and id are sent only when a UID is known; with none, neither key is put in the map.
        if (uniqueID != null)
        {
            params.put("uid", uniqueID);
        }
        params.put("title", name);
        params.put("description", description);
        if (userGroupManager.getUserGroupEntityType().containsProperty("owner"))
        {
            params.put("owner", new Integer(ownerID));
        }
        if (uniqueID != null)
        {
            // The numeric id is derived from the UID's String hash, so a UID whose hashCode() is
            // 12345 is stored with id 12345.
            setID(uniqueID.hashCode());
            params.put("id", new Integer(id));
        }
        // The returned entity replaces group, so after retries only the last, successful insert is
        // referenced.
        group = userGroupManager.createUserGroup(params);
    }

    /**
     * Copies the in-memory fields onto the backing entity one property at a time; owner is written
     * only when the entity type declares it.
     */
    public void save() throws PersistificationException
    {

        DataSourceUserGroupManager groupManager = (DataSourceUserGroupManager) this.groupManager;

        try
        {
            group.setProperty("title", name);
            group.setProperty("description", description);
            if (group.getEntityType().containsProperty("owner"))
            {
                group.setProperty("owner", new Integer(ownerID));
            }
            // A group loaded without a creation date gets the current time here, and that value
            // stays in createdDate so later saves write the same date.
            if (createdDate == null)
            {
                createdDate = new Date();
            }
            group.setProperty("created_date", createdDate);
            // If a property write fails, the writes before it in this block have already been
            // made; both failure types are logged with the full field state and rethrown carrying
            // only the message.
            group.setProperty("id", new Integer(id));
        }
        catch (EntityPersistenceException e)
        {
            LOG.error("Exception in " + "DataSourceUserGroup.save().  Group ID: [" + id + "], name: [" + name + "], description: [" + description + "], ownerID: [" + ownerID + "], createdDate: [" + createdDate + "]", e);
            throw new PersistificationException(e.getMessage());
        }
        catch (UniquePropertyValueConflictException e)
        {
            LOG.error("Exception in " + "DataSourceUserGroup.save().  Group ID: [" + id + "], name: [" + name + "], description: [" + description + "], ownerID: [" + ownerID + "], createdDate: [" + createdDate + "]", e);
            throw new PersistificationException(e.getMessage());
        }
    }

    // Using entity properties
    public void addUser(int id) throws PersistificationException
    {
        User user;

        // The id is resolved through the default user manager and cast to DataSourceUser, so a
        // user from another manager implementation fails with ClassCastException; membership is
        // then stored by making the user entity a child of this group's entity.
        DataSourceUser dsuser = (DataSourceUser) DataSourceUserManager.getDefaultUserManager().getUserFromID(id);
        user = dsuser.getEntityUser();

        // add the user
        try
        {
            group.addChild(user);
        }
        catch (EntityPersistenceException e)
        {
            throw new PersistificationException("Adding user " + id + ": " + e);
        }
    }

    /**
     * With isEnabled false the call does nothing; removeUser(int, boolean) below behaves the same
     * way.
     */
    public void addUser(int userID, boolean isEnabled) throws PersistificationException
    {
        if (isEnabled)
        {
            addUser(userID);
        }
    }

    /**
     * Mirror of addUser(int): resolves the same entity user and removes the child link, wrapping
     * entity failures with the user id in the message.
     */
    public void removeUser(int id) throws PersistificationException
    {
        User user;

        DataSourceUser dsuser = (DataSourceUser) DataSourceUserManager.getDefaultUserManager().getUserFromID(id);
        user = dsuser.getEntityUser();

        // remove the user
        try
        {
            group.removeChild(user);
        }
        catch (EntityPersistenceException e)
        {
            throw new PersistificationException("Removing user " + id + ": " + e);
        }
    }

    public void removeUser(int userID, boolean isEnabled) throws PersistificationException
    {
        if (isEnabled)
        {
            removeUser(userID);
        }
    }

    /**
     * Lists only children of the standard user type. A persistence failure is rethrown as an
     * IllegalStateException.
     */
    public int[] getUserIDs()
    {
        int i;
        int[] ids;
        Set children;
        EntityType userType;
        // Only children of the epi:user.standard type are asked for, so child groups linked under
        // the same entity are not counted here.
        EntityManager em = EntityManager.getEntityManager("epi:user.standard");

        userType = em.getEntityType("epi:user.standard");

        try
        {
            i = 0;
            children = group.getChildren(userType, false);
            // The array is sized from the child set, so a group with no users returns a
            // zero-length array, and ids appear in the set's iteration order.
            ids = new int[children.size()];
            for (Iterator it = children.iterator(); it.hasNext();)
            {
                User user = ((User) it.next());
                Integer integer = (Integer) user.getProperty("id");
                ids[i++] = integer.intValue();
            }
        }
        catch (EntityPersistenceException e)
        {
            throw new IllegalStateException("Reading users of groupID [" + id + "]: " + e.getMessage(), e);
        }

        return ids;
    }

    /**
     * Scans the same user children as getUserIDs until an id matches; a persistence failure
     * returns false, the same answer as for a user who is not a member.
     */
    public boolean containsUser(int id)
    {
        EntityType userType;
        EntityManager em = EntityManager.getEntityManager("epi:user.standard");

        userType = em.getEntityType("epi:user.standard");
        try
        {
            User user = null;
            Set children = group.getChildren(userType, false);
            for (Iterator it = children.iterator(); it.hasNext();)
            {
                user = ((User) it.next());
                Integer userID = (Integer) user.getProperty("id");
                if (userID.intValue() == id)
                {
                    return true;
                }
            }
        }
        catch (EntityPersistenceException e)
        {
            return false;
        }

        return false;
    }

    void handleDeletedUser(int userID)
    {
        // nothing for now
    }

    public void addParent(com.ixrotia.users.UserGroup newParent) throws PersistificationException
    {
        addParent0(newParent);
    }

    protected void addParent0(com.ixrotia.users.UserGroup newParent) throws PersistificationException
    {
        // Both groups must be DataSourceUserGroup instances; the link is made directly between
        // their backing entities, not through any field of this object.
        DataSourceUserGroup dsNewParent = (DataSourceUserGroup) newParent;

        try
        {
            group.addParent(dsNewParent.getEntityUserGroup());
        }
        catch (EntityPersistenceException e)
        {
            LOG.error("DataSourceUserGroup.addParent: caught exception " + "trying to add groupID [" + newParent.getID() + "] as a parent of groupID [" + id + "] in the db: " + e);
            throw new PersistificationException(e.getMessage());
        }
    }

    public void removeParent(com.ixrotia.users.UserGroup oldParent) throws PersistificationException
    {
        removeParent0(oldParent);
    }

    /**
     * Undoes addParent0 on the same entity link; failures are logged with both group ids before
     * being rethrown.
     */
    protected void removeParent0(com.ixrotia.users.UserGroup oldParent) throws PersistificationException
    {

        DataSourceUserGroup dsOldParent = (DataSourceUserGroup) oldParent;

        try
        {
            group.removeParent(dsOldParent.getEntityUserGroup());
        }
        catch (EntityPersistenceException e)
        {
            LOG.error("DataSourceUserGroup.removeParent: caught exception " + "trying to remove groupID [" + oldParent.getID() + "] as a parent of groupID [" + id + "] in the db: " + e);
            throw new PersistificationException(e.getMessage());
        }
    }

    public Set loadParentIDs() throws PersistificationException
    {
        EntityType groupType;
        Set parents;
        Set retval;
        EntityManager em = EntityManager.getEntityManager("epi:usergroup.standard");

        groupType = em.getEntityType("epi:usergroup.standard");
        try
        {
            // Collects the ids of entity parents of the standard group type as Integers. Each id
            // is parsed from its string form, so any numeric property type converts, and
            // duplicates collapse in the set.
            parents = group.getParents(groupType, false);
            retval = new HashSet();
            for (Iterator it = parents.iterator(); it.hasNext();)
            {
                UserGroup eug = (UserGroup) it.next();
                retval.add(new Integer(eug.getProperty("id").toString()));
            }
        }
        catch (EntityPersistenceException e)
        {
            throw new PersistificationException(e.getMessage());
        }

        return retval;
    }

    public Set loadChildIDs() throws PersistificationException
    {
        EntityType groupType;
        Set children;
        Set retval;
        EntityManager em = EntityManager.getEntityManager("epi:usergroup.standard");

        groupType = em.getEntityType("epi:usergroup.standard");
        try
        {
            // Same as loadParentIDs, but over the entity's group children.
            children = group.getChildren(groupType, false);
            retval = new HashSet();
            for (Iterator it = children.iterator(); it.hasNext();)
            {
                UserGroup eug = (UserGroup) it.next();
                retval.add(new Integer(eug.getProperty("id").toString()));
            }
        }
        catch (EntityPersistenceException e)
        {
            throw new PersistificationException(e.getMessage());
        }

        return retval;
    }

    protected void setUniqueID()
    {
        // Ensures the UID hash is neither -2147483647 nor Integer.MIN_VALUE
        do
        {
            // Draws UIDs from the factory for the standard group type until one passes the check
            // below; insertGroup turns this hash into the group id.
            uniqueID = DataSourceUIDFactory.generateUID(EntityManager.getEntityManager("epi:usergroup.standard").getEntityType("epi:usergroup.standard"));
        } while (uniqueID.hashCode() == -2147483647 || uniqueID.hashCode() == Integer.MIN_VALUE);
    }

    public void upgradeTo4_0()
    {
        /**
         * Nothing to do.
         */
    }

    /**
     * Package-level access to the backing entity, used by the manager and by parent and child
     * calls on other groups to reach the entity layer.
     */
    UserGroup getEntityUserGroup()
    {
        return group;
    }

    /**
     * Compares by uniqueID against any com.ixrotia.users.UserGroup, not only this class; a
     * non-group object ends in the caught ClassCastException and gives false. A null uniqueID on
     * this object throws NullPointerException.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        try
        {
            com.ixrotia.users.UserGroup other = (com.ixrotia.users.UserGroup) obj;
            return uniqueID.equals(other.getUniqueID());
        }
        catch (ClassCastException e)
        {
            return false;
        }
    }

    /**
     * Consistent with equals, since both use uniqueID only.
     */
    public int hashCode()
    {
        return uniqueID.hashCode();
    }
}
