/*
 * Adapts the entity-layer group manager, fetched lazily through getUserGroupManager, to the
 * users-package group API by wrapping each entity group in a fresh DataSourceUserGroup on every
 * read. Nothing is cached: loadAllGroups, the announce and flush methods and the listener hooks
 * have empty bodies, so each lookup goes back to the entity layer. The create methods are
 * synchronized and trim the description before building a DataSourceUserGroup, whose constructor
 * performs the insert. Most lookups log failures through logError and return null, an empty result
 * or zero, while reloadGroup and the create-with-UID path raise PersistificationException instead.
 */
package com.ixrotia.users.datasource;

import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserGroupQueryResults;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Manage user groups where user groups are represented by Entity objects
 */
public class DataSourceUserGroupManager extends UserGroupManager
{
    private final static LogWrapper LOG = new LogWrapper (DataSourceUserGroupManager.class, "com.ixrotia.users.datasource");

    /**
     * Cached entity-layer manager; null until the first getUserGroupManager call.
     */
    private com.ixrotia.user.UserGroupManager userGroupManager;

    public DataSourceUserGroupManager()
    {
        // loadAllGroups has an empty body, so construction does no loading.
        loadAllGroups();
    }

    public void loadAllGroups()
    {
    }

    // TODO: This method probably should be modified to call a
    // com.ixrotia.user.UserGroupManager method whereby one can
    // specify the Comparator and have it sort the results via SQL
    // prior to returning them to the caller within the
    // UserGroupQueryResults
    public Enumeration getAllGroups(Comparator sortInstructions)
    {
        loadAllGroups();
        Vector groupList = new Vector();
        com.ixrotia.user.UserGroupManager mgr = getUserGroupManager();
        com.ixrotia.users.UserGroup legacyGroup = null;
        try
        { //add the groups
            // Every group is wrapped before sorting, so the whole table is held in memory; if a
            // persistence error stops the loop, the groups read so far are still sorted and
            // returned.
            UserGroupQueryResults groups = mgr.getAllUserGroups();
            while (groups.hasNext())
            {
                UserGroup group = (UserGroup) groups.next();
                legacyGroup = new DataSourceUserGroup(this, group);
                groupList.add(legacyGroup);
            }
        }
        catch (com.ixrotia.entity.EntityPersistenceException epe)
        {
            logError("DataSourceUserGroupManager: getting groups", epe);
        }
        // Sorting applies the caller's Comparator to DataSourceUserGroup objects; the returned
        // Enumeration walks the sorted Vector.
        Collections.sort(groupList, sortInstructions);

        return groupList.elements();
    }

    public Enumeration getGroupsByOwnerID(int oid)
    {
        // TODO: decide what to do if owner isn't a property.
        // for now, just return null
        EntityType groupType = getUserGroupManager().getUserGroupEntityType();
        // Callers must test for null, because an empty Enumeration is returned only when the
        // property exists and no group matches.
        if (groupType.containsProperty("owner") == false)
        {
        	return null; 
        }
        else
        {
	        Vector retGroups = new Vector();
	        try
	        {
	            UserGroupQueryResults groups = getUserGroupManager().getUserGroups("owner", new Integer(oid));
	            while (groups.hasNext())
	            {
	                UserGroup ug = (UserGroup)groups.next();
	                retGroups.add(new DataSourceUserGroup(this,ug));
	            }
	        }
	        catch (EntityPersistenceException e)
	        {
	            logError("Error retrieving a group by id: " + oid, e);
	        }
	        return retGroups.elements();
        }
    }

    // TODO: Any way we can optimize this?
    public Enumeration getGroups(int startIndex, int count)
    {
        Enumeration allGroups = getAllGroups();
        Vector retGroups = new Vector();
        int i;
        // Paging runs over the full list: the first loop skips startIndex entries and the second
        // takes up to count. For example, with 25 groups, startIndex 20 and count 10, five groups
        // come back; a start past the end gives an empty result.
        for (i = 0; i < startIndex && allGroups.hasMoreElements(); i++)
            allGroups.nextElement();
        for (i = 0; i < count && allGroups.hasMoreElements(); i++)
            retGroups.add(allGroups.nextElement());
        return retGroups.elements();
    }

    public int getNumGroups()
    {
        int ret = 0;
        try
        {
            // A failure is logged and reported as 0 groups, the same answer as an empty table.
            ret = getUserGroupManager().getNumUserGroups();
        }
        catch (EntityPersistenceException e)
        {
            logError("Error retrieving number of groups", e);
        }
        return ret;
    }

    public com.ixrotia.users.UserGroup getGroup(int id)
    {
        com.ixrotia.users.UserGroup groupToReturn = null;

        try
        {
            // A missing id and a persistence failure both end in a logged error and a null return.
            UserGroup ug = getUserGroupManager().getUserGroup("id", new Integer(id));
            groupToReturn = new DataSourceUserGroup(this, ug);
        }
        catch (com.ixrotia.entity.EntityPersistenceException epe)
        {
            logError("Error retrieving a group by id, " + id, epe);
        }
        catch (EntityNotFoundException enfe)
        {
            logError("Error retrieving a group by id, " + id, enfe);
        }
        return groupToReturn;
    }

    public com.ixrotia.users.UserGroup getGroup(String title)
    {
        com.ixrotia.users.UserGroup groupToReturn = null;

        try
        {
            UserGroupQueryResults groups = getUserGroupManager().getUserGroups("title", title);
            // Only the first group with this exact title is wrapped; any further matches are
            // ignored, and no match returns null.
            if (groups.hasNext())
            {
                UserGroup ug = (UserGroup)groups.next();
                groupToReturn = new DataSourceUserGroup(this,ug);
            }
        }
        catch (com.ixrotia.entity.EntityPersistenceException epe)
        {
            logError("Error retrieving a group by name, " + title, epe);
        }
        return groupToReturn;
    }

    public com.ixrotia.users.UserGroup getGroupByUniqueID(String uniqueID)
    {
        com.ixrotia.users.UserGroup groupToReturn = null;

        try
        {
            // The object found for the UID is cast to the entity group type, so a UID that
            // resolves to any other kind of object fails with ClassCastException.
            UserGroup ug = (UserGroup) getUserGroupManager().getObjectFromUID(uniqueID);
            groupToReturn = new DataSourceUserGroup(this, ug);
        }
        catch (com.ixrotia.entity.EntityPersistenceException epe)
        {
            logError("Error retrieving a group by unique id, " + uniqueID, epe);
        }
        catch (UIDException uide)
        {
            logError("Error retrieving a group by unique id, " + uniqueID, uide);
        }
        return groupToReturn;
    }

    public synchronized com.ixrotia.users.UserGroup createGroup(String name, String description) throws PersistificationException
    {
        // A null name is refused before any insert; description is not null-checked and must be
        // non-null for the length test.
        if (null == name)
        {
            throw new PersistificationException("name is null");
        }
        // Descriptions over 255 characters are cut to their first 254; for example, a
        // 300-character text keeps characters 0 to 253.
        if (description.length() > 255)
        {
            description = description.substring(0, 254);
        }

        com.ixrotia.users.UserGroup group;

        group = createGroup0(name, description);
        // createGroup0 returns null after logging a failure, and that null is turned into an
        // exception here.
        if (group == null)
        {
            throw new PersistificationException("Error creating group: " + name);
        }

        return group;
    }

    /**
     * Runs the inserting DataSourceUserGroup constructor, which already retries UID conflicts; a
     * conflict that still escapes, or any persistence failure, is logged and reported by returning
     * null.
     */
    protected com.ixrotia.users.UserGroup createGroup0(String name, String description)
    {
        com.ixrotia.users.UserGroup group = null;

        try
        {
            group = new DataSourceUserGroup(this, name, description);
        }
        catch (EntityPersistenceException e)
        {
            logError("DataSourceUserGroupManager: creating group", e);
        } catch (UniquePropertyValueConflictException uniqueConflictException) {
            logError("DataSourceUserGroupManager: property value conflict creating group: " + uniqueConflictException.getUniquePropertyID(), uniqueConflictException);
        }

        return group;
    }

    
	public synchronized com.ixrotia.users.UserGroup createGroupWithUID( String name, String description, String UID ) throws com.ixrotia.users.PersistificationException
	{
        if (null == name)
        {
            throw new PersistificationException("name is null");
        }
        if (description.length() > 255)
        {
            description = description.substring(0, 254);
        }
        com.ixrotia.users.UserGroup group;
        // Unlike createGroup there is no null check, since createGroupWithUID0 either returns the
        // new group or throws.
        group = createGroupWithUID0(name, description, UID);
		return group;
	}
    
    
 /**
  * Creates a group with the given unique ID.
  * 
  * @param name
  * @param description
  * @param uniqueID
  * @return the created group
  * @throws PersistificationException
  */   
    protected com.ixrotia.users.UserGroup createGroupWithUID0( String name, String description, String uniqueID ) throws com.ixrotia.users.PersistificationException
    {
        com.ixrotia.users.UserGroup groupCreated = null;
        try
        {
        	// The given UID is used as is with no retry, so a conflict on it or any persistence
        	// failure becomes a PersistificationException naming the UID; the original exception
        	// is not attached.
        	groupCreated = new DataSourceUserGroup(this, name, description, uniqueID);
        }
        catch(com.ixrotia.entity.EntityPersistenceException epe)
        {
			throw new PersistificationException("Internal error creating usergroup with uid: "+uniqueID);
        }
        catch(com.ixrotia.entity.UniquePropertyValueConflictException upvce)
        {
			throw new PersistificationException("Internal error creating usergroup with uid: "+uniqueID);
        }
		return groupCreated;
	}
    

    public synchronized void deleteGroup(com.ixrotia.users.UserGroup group)
    {
        try
        {
            // Failures are only logged, so a caller cannot tell whether the delete happened.
            deleteGroup0(group);
        }
        catch (PersistificationException e)
        {
            logError("DataSourceUserGroupManager: deleting group", e);
        }
    }

    protected void deleteGroup0(com.ixrotia.users.UserGroup group) throws PersistificationException
    {
        try
        {
            // Only DataSourceUserGroup instances can be deleted; the backing entity is deleted
            // directly.
            UserGroup ug = ((DataSourceUserGroup) group).getEntityUserGroup();
            ug.delete();
        }
        catch (EntityPersistenceException e)
        {
            throw new PersistificationException(e.getMessage());
        }
    }

    /**
     * Same lookup as getGroup(int), but not-found and persistence failures are rethrown instead of
     * giving null.
     */
    public com.ixrotia.users.UserGroup reloadGroup(int id) throws PersistificationException
    {
        DataSourceUserGroup group = null;

        try
        {
            UserGroup ug = getUserGroupManager().getUserGroup("id", new Integer(id));
            group = new DataSourceUserGroup(this, ug);
        }
        catch (com.ixrotia.entity.EntityPersistenceException epe)
        {
            throw new PersistificationException(epe.getMessage());
        }
        catch (EntityNotFoundException enfe)
        {
            throw new PersistificationException(enfe.getMessage());
        }

        return group;
    }

    public void handleDeletedUser(User user) throws PersistificationException
    {
        // Nothing to do here.
    }

    /**
     * No broadcaster is used, and the announce methods below are empty too, so group changes are
     * not sent anywhere from this class.
     */
    protected Broadcaster getBroadcaster() throws BroadcasterException
    {
        return null;
    }

    public void announceGroupChange(int id)
    {
    }

    public void announceGroupDeleted(int id)
    {
    }

    public void annouceUserAdded(int groupID, int userID)
    {
    }

    public void annouceUserRemoved(int groupID, int userID)
    {
    }

    public void announceGroupRelationshipChange(com.ixrotia.users.UserGroup parent, com.ixrotia.users.UserGroup child, String changeType)
    {
    }

    protected synchronized void installListener()
    {
        // TBD
    }

    public void updateGroupRelationships(com.ixrotia.users.UserGroup parent, com.ixrotia.users.UserGroup child, String changeType)
    {
        // TBD
    }

    public Set getAncestorGroupIDs(com.ixrotia.users.UserGroup group)
    {
        // A null group returns null; a persistence error also leaves null after logging, while
        // success gives an unmodifiable set.
        if (group == null)
            return null;

        DataSourceUserGroupManager ugm;
        DataSourceUserGroup dsug;
        DataSourceUserGroup legacyUserGroup;
        UserGroup eug;
        UserGroup userGroup;
        Set parents;
        Set retValueSet = null;
        
        dsug = (DataSourceUserGroup) group;
        eug = dsug.getEntityUserGroup();

        try
        {
            // Only the parents returned by one getParents call are gathered, restricted to the
            // group's own entity type; no further levels are walked in this method.
            parents = eug.getParents(eug.getEntityType(), false);
            Set ancestorGroupIds = new HashSet();
            ugm = (DataSourceUserGroupManager) getDefaultUserGroupManager();
            
            Iterator iter = parents.iterator();
           	while (iter.hasNext())
            {
				userGroup = (UserGroup) iter.next();
                // Each parent is wrapped only to read its id, so the entity must carry an id
                // property, and the default manager must be a DataSourceUserGroupManager or the
                // cast above fails.
                legacyUserGroup = new DataSourceUserGroup(ugm, userGroup);
		        ancestorGroupIds.add( new Integer(legacyUserGroup.getID()));
            }

            retValueSet = Collections.unmodifiableSet(ancestorGroupIds);
           
        }
        catch (EntityPersistenceException e)
        {
            logError("Error retrieving ancestor groups", e);
        }

        return retValueSet;
    }

    /**
     * Mirror of getAncestorGroupIDs over getChildren: the direct children of the same entity type,
     * returned as an unmodifiable set of Integer ids, or null for a null group or a logged
     * failure.
     */
    public Set getDescendantGroupIDs(com.ixrotia.users.UserGroup group)
    {
        if (group == null)
            return null;

        DataSourceUserGroupManager ugm;
        DataSourceUserGroup dsug;
        DataSourceUserGroup legacyUserGroup;
        UserGroup eug;
        UserGroup userGroup;
        Set children;
        Set retValueSet = null;
        
        dsug = (DataSourceUserGroup) group;
        eug = dsug.getEntityUserGroup();

        try
        {
            children = eug.getChildren(eug.getEntityType(), false); 
            Set decendantGroupIds = new HashSet();
            ugm = (DataSourceUserGroupManager) getDefaultUserGroupManager();
            
            Iterator iter = children.iterator();
           	while (iter.hasNext())
            {
				userGroup = (UserGroup) iter.next();
                legacyUserGroup = new DataSourceUserGroup(ugm, userGroup);
                decendantGroupIds.add( new Integer(legacyUserGroup.getID()));
            }

            retValueSet = Collections.unmodifiableSet(decendantGroupIds);
           
        }
        catch (EntityPersistenceException e)
        {
            logError("Error retrieving descendant groups", e);
        }

        return retValueSet;
    }

    /**
     * No cache is kept, so this and the other flush methods have nothing to clear.
     */
    public void flushAncestorCacheForGroup(com.ixrotia.users.UserGroup group)
    {
    }

    public void flushDescendantCacheForGroup(com.ixrotia.users.UserGroup group)
    {
    }

    public void flushAncestorCache()
    {
    }

    public void flushDescendantCache()
    {
    }

    protected void flushCacheForGroup(Map cache, com.ixrotia.users.UserGroup group)
    {
    }

    protected com.ixrotia.user.UserGroupManager getUserGroupManager()
    {
        // Fetched once from the entity layer's getInstance and reused on later calls.
        if (userGroupManager == null)
        {
            userGroupManager = com.ixrotia.user.UserGroupManager.getInstance();
        }
        return userGroupManager;
    }

    /**
     * When ERROR is enabled only the message is logged, without the exception; the exception is
     * logged only when ERROR is off and DEBUG is on.
     */
    private void logError(String msg, Exception e)
    {
        if (LOG.willLogAtLevel(LogWrapper.ERROR))
        {
            LOG.error(msg);
        }
        else
        {
            if (LOG.willLogAtLevel(LogWrapper.DEBUG))
            {
                LOG.debug(msg, e);
            }
        }
    }
}
