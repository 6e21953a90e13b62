/*
 * Keeps an in-memory cache of user groups, keyed by group ID and by unique ID, on top of abstract
 * storage hooks that subclasses implement. Public lookups call loadAllGroups first and then read
 * the caches. Create and delete go through a storage hook, update the caches, and then send a
 * broadcast event. A listener installed at construction applies such events to the caches by
 * reloading or evicting groups, changing membership, or refreshing parent and child links.
 * Ancestor and descendant ID sets are built by walking links and memoized, and
 * updateGroupRelationships flushes the affected entries when links change. A static catalog and an
 * upgrade routine define the group permission names and migrate old ones onto them.
 */
package com.ixrotia.users;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.IntEvent;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.permission.GenericPermissionCatalog;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.serializable.SerializablePermission;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The base class owns the caches and the event traffic, while subclasses supply loading, creation,
 * deletion and reloading; loadAllGroups runs once before nearly every lookup here.
 */
public abstract class UserGroupManager extends GenericService {

	/*============================================================================
	* private static class fields
	*===========================================================================*/

	private static final LogWrapper LOG = new LogWrapper(
			(UserGroupManager.userGroupManagerClass == null) ? (UserGroupManager.userGroupManagerClass =
				classForName("com.ixrotia.users.UserGroupManager")) : UserGroupManager.userGroupManagerClass,
			"com.ixrotia.users");
	
	/**
	 * Fully-qualified class name of default implementation of UserGroupManager.
	 */
	private static final String DEFAULT_MANAGER =
			"com.ixrotia.users.sqlusermanager.SQLUserGroupManager";
	
	/**
	 * Event names sent to and listened for on the broadcaster; installListener registers the same
	 * listener under all five names listed here.
	 */
	private static final String USERGROUP_CHANGED = "usergroup_changed";
	
	private static final String USERGROUP_DELETED = "usergroup_deleted";
	
	private static final String USER_ADDED_TO_GROUP = "user_added";
	
	private static final String USER_REMOVED_FROM_GROUP = "user_removed";
	
	private static final String GROUP_RELATIONSHIP_CHANGED = "group_relationship_changed";
	
	/**
	 * Change types carried in relationship events and accepted by updateGroupRelationships; any
	 * other string is logged as unknown and changes nothing.
	 */
	public static final String ADD_GROUP_RELATIONSHIP = "add_group_relationship";
	
	public static final String REMOVE_GROUP_RELATIONSHIP = "remove_group_relationship";
	
	public static final String DELETE_GROUP = "delete_group";

	/**
	 * Built once by getStandardPermissionCatalog; volatile so a thread reading it outside the lock
	 * sees a fully filled catalog, while the mutex keeps two threads from building it at the same
	 * time.
	 */
	private static volatile PermissionCatalog standardPermissionCatalog = null;
	private static final Object standardPermissionCatalogMutex = new Object();
	
	/*============================================================================
	* protected instance fields
	*===========================================================================*/

	/**
	 * Cache of UserGroups, indexed by groupID.
	 */
	protected Hashtable groupCacheByID = new Hashtable();

	/**
	 * Cache of UserGroup IDs, indexed by UserGroup UID.
	 */
	protected Hashtable groupUIDToIDMapping = new Hashtable();

	/*============================================================================
	* private instance fields
	*===========================================================================*/
	
	private BroadcastListener listener = null;
	
	/**
	 * Cache of ancestor IDs, indexed by group ID.
	 */
	protected HashMap ancestorCache = new HashMap();
	
	/**
	 * Cache of descendant IDs, indexed by group ID.
	 */
	protected HashMap descendantCache = new HashMap();

	/*============================================================================
	* public static methods
	*===========================================================================*/

	/**
	 * Returns the default user group manager.
     *
     * @return UserGroupManager
	 */
	public static UserGroupManager getInstance() {
		return getDefaultUserGroupManager();
	}

	/**
	 * Looks up the manager registered under the service name usergroupmanager; returns null when
	 * no such service manager exists, so callers must check the result.
	 */
	public static UserGroupManager getDefaultUserGroupManager() {
		ServiceManager manager = ServiceManager.getServiceManager("usergroupmanager");
		if (manager != null) return (UserGroupManager) manager.getDefaultService();
		else return null;
	}
	
	/**
	 * Orders groups by name with String.compareTo, so the order is case-sensitive and a group with
	 * a null name throws NullPointerException.
	 */
	public static class GroupNameComparator implements Comparator {
		/**
		 * Implementation of Comparator.compare()
		 *
		 * @param groupOne Object.
		 * @param groupTwo Object.
		 * @return int.
		 */
		public int compare(Object groupOne, Object groupTwo) {
			String groupOneName = ((UserGroup)groupOne).getName();
			String groupTwoName = ((UserGroup)groupTwo).getName();
			
			return groupOneName.compareTo(groupTwoName);
		}
	}

	/**
	 * Expects each formatted created date to hold three slash-separated fields in month/day/year
	 * order; fewer fields throw NoSuchElementException.
	 */
	public static class GroupFormattedCreatedDateComparator implements Comparator	{
		/**
		 * Implementation of Comparator.compare()
		 *
		 * @param groupOne Object.
		 * @param groupTwo Object.
		 * @return int.
		 */
		public int compare(Object groupOne, Object groupTwo) {
			int result;
			String groupOneCreatedDate = ((UserGroup)groupOne).getFormattedCreatedDate();
			StringTokenizer groupOneTokenizer = new StringTokenizer(groupOneCreatedDate, "/");
			String groupOneMonth = groupOneTokenizer.nextToken();
			String groupOneDay = groupOneTokenizer.nextToken();
			String groupOneYear = groupOneTokenizer.nextToken();

			String groupTwoCreatedDate = ((UserGroup)groupTwo).getFormattedCreatedDate();
			StringTokenizer groupTwoTokenizer = new StringTokenizer(groupTwoCreatedDate, "/");
			String groupTwoMonth = groupTwoTokenizer.nextToken();
			String groupTwoDay = groupTwoTokenizer.nextToken();
			String groupTwoYear = groupTwoTokenizer.nextToken();

			// Compares year, then month, then day, each as text rather than as numbers. Example:
			// 03/15/2001 against 04/01/2001 has equal years, so the months '03' and '04' decide
			// and the result is negative.
			if (groupOneYear.equals(groupTwoYear))	{
				if (groupOneMonth.equals(groupTwoMonth))	{
					result = groupOneDay.compareTo(groupTwoDay);
					}
				else {
					result = groupOneMonth.compareTo(groupTwoMonth);
					}
				}
			else {
				result = groupOneYear.compareTo(groupTwoYear);
				}

			return result;
			}
		}

	/*============================================================================
	* protected constructors
	*===========================================================================*/

	protected UserGroupManager()	{
		// Registers the broadcast listener as soon as an instance exists, so cache updates from
		// events start with the object; a failed registration is only logged.
		installListener();
		}

	/*============================================================================
	* protected abstract methods
	*===========================================================================*/

	protected abstract void loadAllGroups();

	/*============================================================================
	* public non-abstract methods
	*===========================================================================*/

	/**
	 * Returns all of the user groups.
	 *
	 * @param sortInstructions Comparator used to sort the groups.
	 * @return Enumeration of UserGroups.
	 */
	public Enumeration getAllGroups(Comparator sortInstructions) {
		// The cache is refreshed before its values are copied; the Vector is a new list, so later
		// cache changes do not show in the returned Enumeration.
		loadAllGroups();
		Vector groupList = new Vector();
		groupList.addAll(groupCacheByID.values());
		// A null comparator makes Collections.sort use natural ordering, which throws
		// ClassCastException unless the groups are Comparable.
		Collections.sort(groupList, sortInstructions);
		return groupList.elements();
		}

	public Enumeration getAllGroups() {
		return getAllGroups(new GroupNameComparator());
	}

	/**
	 * Retrieve the groups that the specified user created.
	 *
	 * @param oid userID of the owner.
	 * @return Enumeration Groups by specified owner, null if no Groups are found.
	 */
	public Enumeration getGroupsByOwnerID(int oid) {
		// Scans every group in name order, so owned groups come back sorted by name; null is
		// returned instead of an empty Enumeration when the user owns none.
		Vector ownedGroups = new Vector();
		Enumeration allGroups = getAllGroups();

		while( allGroups.hasMoreElements() ){
			UserGroup g = (UserGroup) allGroups.nextElement();
			if( g.getOwnerID() == oid ){
				ownedGroups.addElement( g );
			}
		}
		return (ownedGroups.size() > 0)?ownedGroups.elements():null;
	}

	/**
	 * Returns a range of groups.
	 *
	 * @param offset int.
	 * @param numGroups int.
	 * @return Enumeration of UserGroups.
	 */
	public Enumeration getGroups(int offset, int numGroups) {
		loadAllGroups();

		// numGroups must not be negative, since it sets the Vector's initial capacity. Groups are
		// sorted by name, the first offset are skipped, then up to numGroups are taken. Example:
		// with 12 groups, offset 10 and numGroups 5 return the 11th and 12th groups; an offset of
		// 12 or more returns an empty Enumeration.
		Vector groups = new Vector(Math.min(numGroups, groupCacheByID.size()));
		List groupList = new LinkedList();
		groupList.addAll(groupCacheByID.values());
		Collections.sort(groupList, new GroupNameComparator());
		Iterator allGroups = groupList.iterator();

		int count = 0;
		for( ; count < offset && allGroups.hasNext() ; ++count ) allGroups.next();
		for( count = 0; count < numGroups && allGroups.hasNext(); ++count){
			 groups.addElement(allGroups.next());
		}

		return groups.elements();
		}

	/**
	 * Returns the total number of groups.
	 *
	 * @return int.
	 */
	public int getNumGroups() {
		loadAllGroups();
		return groupCacheByID.size();
		}

	/**
	 * Get the group with the specified groupID.
	 *
	 * @param id int.
	 * @return UserGroup.
	 */
	public UserGroup getGroup(int id) {
		loadAllGroups();
		// Lookup is by boxed ID in the cache only; an ID the cache does not hold gives null.
		return (UserGroup) groupCacheByID.get(new Integer(id));
		}

	/**
	 * Get the group with the specified name.
	 *
	 * @param name String.
	 * @return UserGroup.
	 */
	public abstract UserGroup getGroup(String name);

	/**
	 * Returns the group with the specified UID.
	 *
	 * @param uniqueID String.
	 * @return UserGroup.
	 */
	public UserGroup getGroupByUniqueID(String uniqueID) {
		loadAllGroups();
		UserGroup groupToReturn = null;

		// retrieve groupID from uniqueID
		Integer groupID = (Integer) groupUIDToIDMapping.get(uniqueID);
		// A unique ID whose group ID is no longer cached is treated as stale: its mapping entry is
		// dropped and null is returned.
		if (groupID != null) {
			groupToReturn = (UserGroup) groupCacheByID.get(groupID);
			if (groupToReturn == null) {
				LOG.info("[UserManagement]getGroupByUniqueID(): groupUIDToIDMapping contained invalid mapping.");
				groupUIDToIDMapping.remove(uniqueID);
				}
			}

		return groupToReturn;
		}
		
	/**
	 * Create a new group.
	 *
	 * @param name String.
	 * @param description String.
	 * @return UserGroup.
	 */
	public synchronized UserGroup createGroup(String name, String description) throws PersistificationException {
		UserGroup group = null;

		// A null name is rejected before storage is touched. The description must be non-null, and
		// one longer than 255 characters is shortened before createGroup0 receives it.
		if( null == name ) {
			throw new PersistificationException("name is null");
		}

		if (description.length() > 255) {
			description = description.substring(0, 254);
			}
		// When createGroup0 returns a group, both caches are filled before the change is
		// announced, so this manager can answer lookups for the new group at once; a null result
		// skips caching and the event and is returned as is.
		group = createGroup0(name, description);
		
		if( null != group ){
			Integer groupID = new Integer( group.getID() );
			groupCacheByID.put( groupID, group );
			groupUIDToIDMapping.put( group.getUniqueID(), groupID );
			announceGroupChange( group.getID() );
		}

		return group;
		}

	/**
	 * Create a new group.
	 *
	 * @param name String.
	 * @param description String.
	 * @return UserGroup.
	 */
	protected abstract UserGroup createGroup0(String name, String description) throws PersistificationException;

	/**
	 * Create a new group.
	 *
	 * @param name String.
	 * @param description String.
	 * @param UID String.
	 * @return UserGroup.
	 */
	public synchronized UserGroup createGroupWithUID(String name, String description, String UID) throws PersistificationException {
		UserGroup group = null;

		if( null == name ) {
			throw new PersistificationException("name is null");
		}

		if (description.length() > 255) {
			description = description.substring(0, 254);
			}
		// Same flow as createGroup, except that the unique ID comes from the caller and is passed
		// on to createGroupWithUID0.
		group = createGroupWithUID0(name, description, UID);
		
		if( null != group ){
			Integer groupID = new Integer( group.getID() );
			groupCacheByID.put( groupID, group );
			groupUIDToIDMapping.put( group.getUniqueID(), groupID );
			announceGroupChange( group.getID() );
		}

		return group;
		}

	/**
	 * Create a new group.
	 *
	 * @param name String.
	 * @param description String.
	 * @param uid String.
	 * @return UserGroup.
	 */
	protected abstract UserGroup createGroupWithUID0(String name, String description, String uid) throws PersistificationException;

	/**
	 * Delete a group.
	 *
	 * @param group UserGroup.
	 */
	public synchronized void deleteGroup (UserGroup group) {
		// If deletion in storage fails, the error is logged and the method returns with the caches
		// unchanged, so the group still appears in lookups here.
		try {
			deleteGroup0( group );
		}
		catch(PersistificationException pe){
			LOG.error("UserGroupManager: deleting group", pe);
			return;
		}
		// The group leaves both caches before its links are refreshed; the refresh reads the
		// deleted group's parent and child IDs from the object passed in, and the delete event is
		// sent last.
		groupCacheByID.remove(new Integer(group.getID()));
		groupUIDToIDMapping.remove( group.getUniqueID() );
		updateGroupRelationships(group, group, DELETE_GROUP);
		announceGroupDeleted(group.getID());
		}

	/**
	 * Delete a group.
	 *
	 * @param group UserGroup.
	 */
	protected abstract void deleteGroup0(UserGroup group) throws PersistificationException;

	/**
	 * Returns the group with the specified id.
	 *
	 * @param groupID.
	 * @return UserGroup.
	 */
	protected abstract UserGroup reloadGroup(int groupID) throws PersistificationException;

	/**
	 * Updates the name of the specified group.
	 *
	 * @param group UserGroup.
	 * @param newName String.
	 */
	public void updateName(UserGroup group, String newName) throws PersistificationException {  }

	/**
	 * Handle deleted users.
	 *
	 * @param user User.
	 */
	public abstract void handleDeletedUser(User user) throws PersistificationException;

	/**
	 * Fetches the broadcaster service on every call; a missing default service is reported as
	 * BroadcasterException, which each announce method logs instead of passing on.
	 */
	protected Broadcaster getBroadcaster() throws BroadcasterException {
		ServiceManager s = ServiceManager.getServiceManager("broadcaster");
		Broadcaster b = (Broadcaster) s.getDefaultService();
		if (b != null) return b;
		throw new BroadcasterException("can't get broadcaster service");
		}

	/**
	 * Sends only the group ID; the listener on the receiving side reloads the group itself through
	 * reloadGroup.
	 */
	public void announceGroupChange(int id) {
		try {
			Broadcaster b = getBroadcaster();
			b.send(new IntEvent(USERGROUP_CHANGED, id));
			}
		catch (BroadcasterException ex) {
			LOG.error("usergroup_changed event not sent", ex);
			}
		}

	public void announceGroupDeleted(int id) {
		try {
			Broadcaster b = getBroadcaster();
			b.send(new IntEvent(USERGROUP_DELETED, id));
		} catch (BroadcasterException ex) {
			LOG.error("usergroup_deleted event not sent", ex);
		}
	}

	/**
	 * Tells caching proxies that a new user has been added to this group.
	 *
	 * @param groupId int.
	 * @param userId int.
	 */
	public void annouceUserAdded ( int groupId, int userId) {
		// Packs the group and user IDs under the keys group and user, the same keys the listener
		// reads back for user_added events.
		try {
			Hashtable args = new Hashtable(2);
			args.put ("group", new Integer (groupId));
			args.put ("user", new Integer (userId));
			Broadcaster b = getBroadcaster();
			b.send(new MultiArgEvent(USER_ADDED_TO_GROUP, args));
		} catch (BroadcasterException ex) {
			LOG.error("usergroup_deleted event not sent", ex);
		}
	}
	
	/**
	 * Tells caching proxies that a user has been removed from this group.
	 *
	 * @param groupId int.
	 * @param userId int.
	 */
	public void annouceUserRemoved (int groupId, int userId) {
		// Uses the same group and user keys as annouceUserAdded, under the user_removed event
		// name.
		try {
			Hashtable args = new Hashtable(2);
			args.put ("group", new Integer (groupId));
			args.put ("user", new Integer (userId));
			Broadcaster b = getBroadcaster();
			b.send(new MultiArgEvent(USER_REMOVED_FROM_GROUP, args));
		} catch (BroadcasterException ex) {	
			LOG.error("usergroup_deleted event not sent", ex);
		}
	}

	/**
	 * Tells caching proxies that a group relationship has changed.
	 *
	 * @param parent UserGroup.
	 * @param child UserGroup.
	 * @param changeType String.
	 */
	public void announceGroupRelationshipChange(UserGroup parent, UserGroup child, String changeType){
		// Parent ID, child ID and change type go under parentGroup, childGroup and changeType,
		// which the listener reads back; both groups must be non-null, and only
		// BroadcasterException is caught.
		try {
			Hashtable args = new Hashtable(3);
			args.put("parentGroup", new Integer(parent.getID()));
			args.put("childGroup", new Integer(child.getID()));
			args.put("changeType", changeType);

			Broadcaster b = getBroadcaster();
			b.send(new MultiArgEvent(GROUP_RELATIONSHIP_CHANGED, args));
		} catch (BroadcasterException e){
			LOG.error("UserGroupManager.announceGroupRelationshipChange: unable to send GROUP_RELATIONSHIP_CHANGED event: " + e);
		}
	}

	protected synchronized void installListener ()  {
		// The listener field guards against registering twice; it is set only after all five
		// addListener calls return, so a failure leaves it null and a later call tries again.
		if (listener != null)
			return;
		try {
			Broadcaster b = getBroadcaster();
			BroadcastListener l = new BroadcastListener() {
				public void broadcastReceived (BroadcastEvent ev) {
					LOG.debug("UserGroupManager BroadcastListener: received event [" + ev + "]");
	
					// IntEvents carry a single group ID, while MultiArgEvents carry named
					// arguments; each kind is dispatched on its event type.
					if (ev instanceof IntEvent) {
						IntEvent e = (IntEvent)ev;
						String eventType = e.getEventType();
						int groupID = e.getArg();
						LOG.debug("UserGroupManager BroadcastListener: event is instance of IntEvent");
						LOG.debug("UserGroupManager BroadcastListener: event type is [" + eventType + "]");
						LOG.debug("UserGroupManager BroadcastListener: groupID affected by event is [" + groupID + "]");
		
						// A changed group is reloaded from storage and replaces the cached object
						// under its ID and unique ID; if storage no longer has the group, the
						// cache is left as it was.
						if (eventType.equals(USERGROUP_CHANGED)) {
							try {
								UserGroup changedGroup = reloadGroup(groupID);
								if (changedGroup != null) {
									Integer groupIDInteger = new Integer(groupID);
									groupCacheByID.put(groupIDInteger, changedGroup);
									groupUIDToIDMapping.put(changedGroup.getUniqueID(), groupIDInteger);
									}
								else
									LOG.debug("UserGroupManager BroadcastListener: recieved changed group event for groupID [" + groupID + "] but group does not exist");
								} catch (PersistificationException pe) {
									LOG.error("UserGroupManager BroadcastListener: unable to reload changed group: " + pe);
								}
							}
						else if (eventType.equals(USERGROUP_DELETED)) {
							// getGroup reads the cache, so a group that is already gone here, as
							// after a local deleteGroup, is skipped; otherwise it is evicted and
							// its neighbours' links are refreshed as deleteGroup does.
							UserGroup deletedGroup = getGroup(groupID);
							if (deletedGroup != null) {
								groupCacheByID.remove(new Integer(groupID));
								groupUIDToIDMapping.remove(deletedGroup.getUniqueID());
								updateGroupRelationships(deletedGroup, deletedGroup, DELETE_GROUP);
								}
							}
						}
					else if (ev instanceof MultiArgEvent) {
						MultiArgEvent e = (MultiArgEvent)ev;
						String eventType = e.getEventType();
						LOG.debug("UserGroupManager BroadcastListener: event is instance of MultiArgEvent");
						LOG.debug("UserGroupManager BroadcastListener: event type is [" + eventType + "]");
						// Both groups are looked up through getGroup; if either is not cached,
						// updateGroupRelationships logs the null and changes nothing.
						if (eventType.equals(GROUP_RELATIONSHIP_CHANGED)) {
							int parentID = ((Integer)(e.getArg("parentGroup"))).intValue();
							int childID = ((Integer)(e.getArg("childGroup"))).intValue();
							String changeType = (String)(e.getArg("changeType"));
							LOG.debug("UserGroupManager BroadcastListener: parentID affected by event is [" + parentID + "]");
							LOG.debug("UserGroupManager BroadcastListener: childID affected by event is [" + childID + "]");
							LOG.debug("UserGroupManager BroadcastListener: change type is [" + changeType + "]");
							updateGroupRelationships(getGroup(parentID), getGroup(childID), changeType);
						}
						else if (eventType.equals (USER_ADDED_TO_GROUP)) {
							// Membership is changed only on a group object already in the cache;
							// events for uncached groups are dropped, and a storage error is
							// logged.
							Integer groupID = (Integer)(e.getArg ("group"));
							Integer userID = (Integer)(e.getArg ("user"));
							LOG.debug("UserGroupManager BroadcastListener: groupID affected by event is [ " + groupID.intValue() + "]");
							LOG.debug("UserGroupManager BroadcastListener: userID affected by event is [ " + userID.intValue() + "]");
							UserGroup group = (UserGroup)(groupCacheByID.get (groupID));
							try {
							if (group != null) {
								group.addUser (userID.intValue(), false);
								}
							} catch (PersistificationException pe) {
								LOG.error("UserGroupManager: Could not add user to group cache", pe);
							}
						}
						else if (eventType.equals (USER_REMOVED_FROM_GROUP)) {
							// Mirrors the user_added branch, removing the user from the cached
							// group object when one exists.
							Integer groupID = (Integer)(e.getArg ("group"));
							Integer userID = (Integer)(e.getArg ("user"));
							LOG.debug("UserGroupManager BroadcastListener: groupID affected by event is [ " + groupID.intValue() + "]");
							LOG.debug("UserGroupManager BroadcastListener: userID affected by event is [ " + userID.intValue() + "]");
							UserGroup group = (UserGroup)(groupCacheByID.get (groupID));
							try {
							if (group != null) {
								group.removeUser (userID.intValue(), false);
								}
							} catch (PersistificationException pe) {
								LOG.error("UserGroupManager: Could not remove user from group cache", pe);
							}
						}
						}
					else
						LOG.debug("UserGroupManager BroadcastListener: recieved event is of a type that is not recognized by " +
										  "UserGroupManager (type was [" + ev.getClass().getName() + "]) - ignoring event.");
					}
				};
			// One anonymous listener receives all five event names and dispatches on event class
			// and type.
			b.addListener(USERGROUP_CHANGED, l);
			b.addListener(USERGROUP_DELETED, l);
			b.addListener(USER_ADDED_TO_GROUP, l);
			b.addListener(USER_REMOVED_FROM_GROUP, l);
			b.addListener(GROUP_RELATIONSHIP_CHANGED, l);
			listener = l;
			}
		catch (BroadcasterException ex) {
			LOG.error("listener not installed due to exception", ex);
			}
		}

	/**
	  * This method defines the standard pre-defined permissions for a user group.
	  * @return Permission Catalog
	  */
	public static PermissionCatalog getStandardPermissionCatalog () {
		// Returns without locking once the catalog exists; the second check inside the lock stops
		// a thread that waited on the mutex from building another catalog.
		if (standardPermissionCatalog != null) {
			return standardPermissionCatalog;
		}
		synchronized (standardPermissionCatalogMutex) {
			if (standardPermissionCatalog != null) {
				return standardPermissionCatalog;
			}
			String name = "Standard UserGroup Permission Catalog";
			GenericPermissionCatalog cat = new GenericPermissionCatalog (name);
			// All six entries are added with the same final false flag; these names are the ones
			// upgradeGroupPermissions maps old names onto or adds.
			cat.add ("sys.admn.visible", "Visible", "Can see Group and user Group members.", false);
			cat.add ("sys.admn.edit_tab", "Edit Page Set", "Can edit tab ordering.", false);
			cat.add ("sys.admn.add_remove_users", "Add/Remove User", "Can add or remove users.", false);
			cat.add ("sys.admn.edit_delete_users", "Edit/Delete User", "Can edit/delete users and edit user layout and primary group.", false);
			cat.add ("sys.admn.set_default_style", "Set Default Style", "Can set the default Style for this group.", false);
			cat.add ("sys.admn.edit_delete_groups", "Edit/Delete Group", "Can edit/delete group.", false);
			// The field is set only after every entry is added, so no reader sees a partly filled
			// catalog.
			standardPermissionCatalog = cat;
			return cat;
		}
	}
	  /**
	   * Return all the groups that match the query.
	   * @param query
	   * @return Enumeration
	   */
	  public Enumeration getMatchingGroups (String query) {
		// Matching is a case-insensitive substring test on name or description. Example: query
		// 'Sales' becomes 'sales' and matches a group named 'West Sales'. A null query throws
		// NullPointerException, and no matches give null rather than an empty Enumeration.
		Enumeration allGroups = getAllGroups ();
		Vector matchingGroups = new Vector (getNumGroups());
		query = query.toLowerCase ();
		UserGroup group = null;
		String groupName = null;
		String groupDesc = null;
		if (allGroups != null)
		{
		  while (allGroups.hasMoreElements ()) {
			group  = (UserGroup) allGroups.nextElement ();
			groupName = group.getName ().toLowerCase ();
			groupDesc = group.getDescription ().toLowerCase ();
			if ( (groupName.indexOf (query) != -1) || (groupDesc.indexOf (query) != -1)) {
			  matchingGroups.addElement (group);
			}
		  }
		  return (matchingGroups.size() > 0)?matchingGroups.elements():null;
		}
		return null;
	  }

	  /**
	   * Return all the groups that match the query.
	   * @param query
	   * @return Vector
	   */
	  public Vector getMatchingGroupsAsVector (String query) {
		// Copies the matches into a Vector; null is returned both when nothing matches and when
		// getMatchingGroups returns null.
		Vector groups = new Vector(getNumGroups());
		Enumeration e = getMatchingGroups(query);
		while (e != null && e.hasMoreElements()) {
		  groups.addElement(e.nextElement());
		}
		return (groups.size() > 0)?groups:null;
	  }

	  /**
	   * Refreshes memoized ancestor and descendant sets and cached link IDs after a parent/child
	   * change of the given type; a null argument or an unknown type is logged and leaves
	   * everything as it was.
	   */
	  public void updateGroupRelationships(UserGroup parent, UserGroup child, String changeType) {

		if (parent == null) {
			LOG.error("UserGroupManager.updateGroupRelationships: unable to update group relationships; " +
								"parent group was null.");
			return;
			}
		if (child == null) {
			LOG.error("UserGroupManager.updateGroupRelationships: unable to update group relationships; " +
					  "child group was null.");
			return;
			}
		if (changeType == null) {
			LOG.error("UserGroupManager.updateGroupRelationships: unable to update group relationships; " +
					  "changeType was null.");
			return;
			}

		LOG.debug("UserGroupManager.updateGroupRelationships: updating group relationship between " + parent.getName() + " [" +
				  parent.getID() + "] (parent) and " + child.getName() + " [" + child.getID() + "] (child)...");

		// Adding a link changes the child's ancestors and the parent's descendants. Flushing the
		// child's ancestor entry also drops every entry whose set holds the child, which are the
		// child's descendants; flushing the parent's descendant entry likewise drops the entries
		// of the parent's ancestors. Example: linking P above C drops C's ancestor set and P's
		// descendant set, plus those of C's children and P's parents.
		if (changeType.equals(ADD_GROUP_RELATIONSHIP)) {
			flushAncestorCacheForGroup(child);
			flushDescendantCacheForGroup(parent);
			parent.reloadChildIDs();
			child.reloadParentIDs();
			}
		else if (changeType.equals(REMOVE_GROUP_RELATIONSHIP)) {
			// On removal the flushes are keyed the other way round but reach the same entries: the
			// parent is in the ancestor sets of the child and its descendants, and the child is in
			// the descendant sets of the parent and its ancestors, so all of those are dropped.
			flushAncestorCacheForGroup(parent);
			flushDescendantCacheForGroup(child);
			parent.reloadChildIDs();
			child.reloadParentIDs();
			}
		else if (changeType.equals(DELETE_GROUP)) {
			// Here parent and child are the same deleted group; its link sets are read from that
			// object, then each parent still in the cache reloads its child IDs and each child
			// still in the cache reloads its parent IDs.
			flushAncestorCacheForGroup(parent);
			flushDescendantCacheForGroup(parent);
			Set parentIDs = parent.getParentGroupIDs();
			Set childIDs = parent.getChildGroupIDs();
			UserGroup group = null;
			// reload the relationship IDs of the deleted group's parents and children
			if (parentIDs != null) {
				for (Iterator i = parentIDs.iterator(); i.hasNext(); ) {
					group = getGroup(((Integer)i.next()).intValue());
					if (group != null) {
						group.reloadChildIDs();
						}
					}
				}
			if (childIDs != null) {
				for (Iterator i = childIDs.iterator(); i.hasNext(); ) {
					group = getGroup(((Integer)i.next()).intValue());
					if (group != null) {
						group.reloadParentIDs();
						}
					}
				}
			}
		else {
			LOG.error("UserGroupManager.updateGroupRelationships: unable to update group relationships; " +
					  "changeType was unknown [" + changeType + "].");
			return;
			}

		LOG.debug("UserGroupManager.updateGroupRelationships: finished updating group relationship between " + parent.getName() + " [" +
				  parent.getID() + "] (parent) and " + child.getName() + " [" + child.getID() + "] (child).");

		}

	/**
	 * Collects all ancestor IDs breadth-first from parent links and memoizes the set per group ID.
	 * Example: D's parent is C and C's parents are A and B; the queue goes [C], [A,B], [B], [] and
	 * the result is {A,B,C}. An ancestor reached by two paths is visited twice but stored once.
	 * Returns an unmodifiable view, or null for a null group.
	 */
	public Set getAncestorGroupIDs(UserGroup group) {
		if (group != null) {
			int groupID = group.getID();
			Integer groupIDInteger = new Integer(groupID);
			Set ancestors;
			// The cache lock is held only for the read and the final put; the walk runs unlocked,
			// so two callers may both build a set, and the later put wins.
			synchronized (ancestorCache) {
				ancestors = (Set)(ancestorCache.get(groupIDInteger));
				}
			if (ancestors == null) {
				LOG.debug("UserGroupManager.getAncestorGroupIDs: no cache entry for groupID [" + groupID
							+ "] found, loading parent ids from database");
				Vector queue = null;
				Collection c = group.getParentGroupIDs();
				// A group with no parent set starts from an empty queue and gets an empty ancestor
				// set.
				if (c != null) {
					queue = new Vector(group.getParentGroupIDs());
				}
				else {
					queue = new Vector();
				}
				ancestors = new HashSet();
				while (!queue.isEmpty()) {
					Integer gid = (Integer)queue.remove(0);
					ancestors.add(gid);
					// A parent missing from the cache is still recorded, but its own parents are
					// not followed.
					group = getGroup(gid.intValue());
					if (group != null) {
						queue.addAll(group.getParentGroupIDs());
						}
					}
				synchronized (ancestorCache) {
					ancestorCache.put(groupIDInteger, ancestors);
					}
				LOG.debug("UserGroupManager.getAncestorGroupIDs: added cache entry for groupID [" + groupID + "]; "
							+ (ancestors.size() == 0 ? "entry is empty" : "entry contains: [" + ancestors.toString() + "]"));
				}
			else {
				LOG.debug("UserGroupManager.getAncestorGroupIDs: found ancestor set in cache for groupID [" + groupID + "]");
				}
			LOG.debug("UserGroupManager.getAncestorGroupIDs: ancestor set for groupID [" + groupID + "] "
						+ (ancestors.size() == 0 ? "is empty" : "contains: [" + ancestors.toString() + "]"));
			return Collections.unmodifiableSet(ancestors);
			}
		else {
			LOG.error("UserGroupManager.getAncestorGroupIDs: input group was null.");
			}
		return null;
		}


	/**
	 * Mirrors getAncestorGroupIDs over child links, memoized in descendantCache; unlike the
	 * ancestor walk, the starting group's child ID set must be non-null.
	 */
	public Set getDescendantGroupIDs(UserGroup group) {
		if (group != null) {
			int groupID = group.getID();
			Integer groupIDInteger = new Integer(groupID);
			Set descendants;
			synchronized (descendantCache) {
				descendants = (Set)(descendantCache.get(groupIDInteger));
				}
			if (descendants == null) {
				LOG.debug("UserGroupManager.getDescendantGroupIDs: no cache entry for groupID [" + groupID
							+ "] found, loading child ids from database");
				Vector queue = new Vector(group.getChildGroupIDs());
				descendants = new HashSet();
				while (!queue.isEmpty()) {
					Integer gid = (Integer)queue.remove(0);
					descendants.add(gid);
					group = getGroup(gid.intValue());
					if (group != null) {
						queue.addAll(group.getChildGroupIDs());
						}
					}
				synchronized (descendantCache) {
					descendantCache.put(groupIDInteger, descendants);
					}
				LOG.debug("UserGroupManager.getDescendantGroupIDs: added cache entry for groupID [" + groupID + "]; "
							+ (descendants.size() == 0 ? "entry is empty" : "entry contains: [" + descendants.toString() + "]"));
				}
			else {
				LOG.debug("UserGroupManager.getDescendantGroupIDs: found descendants set in cache for groupID [" + groupID + "]");
				}
			LOG.debug("UserGroupManager.getDescendantGroupIDs: descendants set for groupID [" + groupID + "] "
						+ (descendants.size() == 0 ? "is empty" : "contains: [" + descendants.toString() + "]"));
			return Collections.unmodifiableSet(descendants);
			}
		else {
			LOG.debug("UserGroupManager.getDescendantGroupIDs: input group was null");
			}
		return null;
		}


	/**
	 * A proposed parent is rejected when either group is null, both are the same group, the link
	 * already exists, or the child is already an ancestor of the proposed parent. Example: with A
	 * already a parent of B, making B a parent of A fails because A is in B's ancestor set.
	 */
	public boolean isValidAsParentGroup(UserGroup child, UserGroup proposedParent) {
		boolean isValid = true;

		// dont' allow child to be its own parent
		if ((child == null) || (proposedParent == null) || (child.getID() == proposedParent.getID()))
			isValid = false;

		// dont' allow child/parent to be directly related twice
		if (isValid) {
			Set parentIDs = child.getParentGroupIDs();
			if ((parentIDs != null) && (parentIDs.contains(new Integer(proposedParent.getID()))))
				isValid = false;
			}

		// don't allow cyclic relationships
		if (isValid) {
			// check to be sure that the child isn't an ancestor of the parent
			Set ancestors = getAncestorGroupIDs(proposedParent);
			// Uses the memoized ancestor set, so the check is only as current as the last flush
			// affecting the proposed parent.
			isValid = !(ancestors.contains(new Integer(child.getID())));
			}

		return isValid;
			 
		}

	/**
	 * Drops the group's own ancestor entry and every entry whose ancestor set contains the group;
	 * a null group is ignored.
	 */
	public void flushAncestorCacheForGroup(UserGroup group) {
		if (group != null) {
			LOG.debug("UserGroupManager.flushAncestorCacheForGroup: flushing ancestor cache for groupID ["
						+ group.getID() + "]...");
			flushCacheForGroup(ancestorCache, group);
			LOG.debug("UserGroupManager.flushAncestorCacheForGroup: finished flushing ancestor cache for groupID ["
						+ group.getID() + "].");
			}
		}


	/**
	 * Same as flushAncestorCacheForGroup, applied to the descendant sets.
	 */
	public void flushDescendantCacheForGroup(UserGroup group) {
		if (group != null) {
			LOG.debug("UserGroupManager.flushDescendantCacheForGroup: flushing descendant cache for groupID ["
						+ group.getID() + "]...");
			flushCacheForGroup(descendantCache, group);
			LOG.debug("UserGroupManager.flushDescendantCacheForGroup: finished flushing descendant cache for groupID ["
						+ group.getID() + "].");
			}
		}


	/**
	 * Clears every memoized ancestor set, so each later call walks parent links again.
	 */
	public void flushAncestorCache() {
		LOG.debug("UserGroupManager.flushAncestorCache: flushing ancestor cache...");
		flushCache(ancestorCache);
		LOG.debug("UserGroupManager.flushAncestorCache: finished flushing ancestor cache.");
		}

	public void flushDescendantCache() {
		LOG.debug("UserGroupManager.flushDescendantCache: flushing descendant cache...");
		flushCache(descendantCache);
		LOG.debug("UserGroupManager.flushDescendantCache: finished flushing descendant cache.");
		}

	protected void flushCache(Map cache) {
		// Locks on the map itself, the same monitor getAncestorGroupIDs and getDescendantGroupIDs
		// hold around their reads and puts.
		synchronized (cache) {
			cache.clear();
			}
		}

	protected void flushCacheForGroup(Map cache, UserGroup group) {
		synchronized (cache) {
			if (group != null) {
				Integer groupID = new Integer(group.getID());
				LOG.debug("UserGroupManager.flushCacheForGroup: flushing cache for groupID [" + groupID + "]...");
				// flush the group's entry, if it's there
				cache.remove(groupID);
				LOG.debug("UserGroupManager.flushCacheForGroup: flushed entry for groupID [" + groupID + "]");

				// flush any entry that the group belongs to
				Set idSet = null;
				Map.Entry entry = null;
				int id = -1;
				// Entries are removed through the iterator, so the map can shrink during the scan
				// without ConcurrentModificationException. Example: flushing ancestor entries for
				// A while C's cached set is {A,B} removes C's entry as well as A's.
				for (Iterator i = cache.entrySet().iterator(); i.hasNext(); ) {
					entry = (Map.Entry)i.next();
					idSet = (Set)entry.getValue();
					if (idSet.contains(groupID)) {
						id = ((Integer)(entry.getKey())).intValue();
						i.remove();
						LOG.debug("UserGroupManager.flushCacheForGroup: flushed entry for groupID [" + id + "]");
						}
					}
				LOG.debug("UserGroupManager.flushCacheForGroup: finished flushing cache for groupID [" + groupID + "].");
				}
			}
		}

	/**
	 * Maps old permission names in the context onto the new sys.admn names, copying their group
	 * IDs, then makes sure the two permissions with no old counterpart exist. A new permission is
	 * built and added only when at least one of its old names is present.
	 */
	public static void upgradeGroupPermissions(PermissionContext context) {
		
		Permission oldPerm = null;
		Permission oldPerm2 = null;
		Permission newPerm = null;
		
		LOG.info("UserGroupsManger.upgradeGroupPermissions: starting...");
		
		// handle ADMIN_ENABLED
		oldPerm = context.getPermission("admin_enabled");
		if (oldPerm != null) {
			newPerm = new SerializablePermission("sys.admn.visible", context);
			copyGroups(oldPerm, newPerm);
			context.addPermission(newPerm);
			LOG.info("UserGroupsManger.upgradeGroupPermissions: converted [admin_enabled] to UserGroupPermission.VISIBLE");
			}
		
		// handle EDIT_DELETE_USER
		oldPerm = context.getPermission("edit_user");
		if (oldPerm != null) {
			newPerm = new SerializablePermission("sys.admn.edit_delete_users", context);
			copyGroups(oldPerm, newPerm);
			context.addPermission(newPerm);
			LOG.info("UserGroupsManger.upgradeGroupPermissions: converted [edit_user] to UserGroupPermission.EDIT_DELETE_USER");
			}
		
		// handle ADD_REMOVE_USER
		oldPerm = context.getPermission("add_user");
		oldPerm2 = context.getPermission("remove_user");
		// add_user and remove_user merge into one permission; whichever of them exists contributes
		// its groups, so the new permission holds their union.
		if (oldPerm != null) {
			newPerm = new SerializablePermission("sys.admn.add_remove_users", context);
			copyGroups(oldPerm, newPerm);
			if (oldPerm2 != null) {
				copyGroups(oldPerm2, newPerm);
				}
			context.addPermission(newPerm);
			LOG.info("UserGroupsManger.upgradeGroupPermissions: converted [add_user] and [remove_user] to UserGroupPermission.ADD_REMOVE_USER");
			}
		else if (oldPerm2 != null) {
			newPerm = new SerializablePermission("sys.admn.add_remove_users", context);
			copyGroups(oldPerm2, newPerm);
			context.addPermission(newPerm);
			LOG.info("UserGroupsManger.upgradeGroupPermissions: converted [add_user] and [remove_user] to UserGroupPermission.ADD_REMOVE_USER");
			}
		
		// handle EDIT_DELETE_GROUP
		oldPerm = context.getPermission("edit");
		oldPerm2 = context.getPermission("delete");
		// edit and delete merge in the same way into the edit/delete-group permission.
		if (oldPerm != null) {
			newPerm = new SerializablePermission("sys.admn.edit_delete_groups", context);
			copyGroups(oldPerm, newPerm);
			if (oldPerm2 != null) {
				copyGroups(oldPerm2, newPerm);
				}
			context.addPermission(newPerm);
			LOG.info("UserGroupsManger.upgradeGroupPermissions: converted [edit] and [delete] to UserGroupPermission.EDIT_DELETE_GROUP");
			}
		else if (oldPerm2 != null) {
			newPerm = new SerializablePermission("sys.admn.edit_delete_groups", context);
			copyGroups(oldPerm2, newPerm);
			context.addPermission(newPerm);
			LOG.info("UserGroupsManger.upgradeGroupPermissions: converted [edit] and [delete] to UserGroupPermission.EDIT_DELETE_GROUP");
			}
			
			// These two are created empty only when the context lacks them; an existing one is
			// left as it is.
			newPerm = context.getPermission("sys.admn.edit_tab");
			if (newPerm == null) {
				context.addPermission(new SerializablePermission("sys.admn.edit_tab", context));
				LOG.info("UserGroupsManger.upgradeGroupPermissions: added UserGroupPermission.EDIT_TAB");
			}
			
			newPerm = context.getPermission("sys.admn.set_default_style");
			if (newPerm == null) {
				context.addPermission(new SerializablePermission("sys.admn.set_default_style", context));
				LOG.info("UserGroupsManger.upgradeGroupPermissions: added UserGroupPermission.SET_DEFAULT_STYLE");
			}	
		// remove old permissions
		context.sweep();
		LOG.info("UserGroupsManger.upgradeGroupPermissions: removed old permissions from context");
		
		LOG.info("UserGroupsManger.upgradeGroupPermissions: finished.");
		
		}
	
	/**
	 * Adds each group ID from the old permission that the new one lacks, so copying two old
	 * permissions yields their union without repeats. Example: add_user with groups {1,2} and
	 * remove_user with {2,3} give {1,2,3}. A null ID array copies nothing.
	 */
	protected static void copyGroups(Permission oldPerm, Permission newPerm) {
		int[] groupIDs = oldPerm.getGroupIDs();
		for (int i = 0; ((groupIDs != null) && (i < groupIDs.length)); i++) {
			if (!newPerm.containsGroup(groupIDs[i]))
				newPerm.addGroup(groupIDs[i]);
			}
		}

	  /**
	   * Holds the class resolved while LOG is built. It has no initializer, so the value stored
	   * during LOG's initialization is not overwritten later in static initialization; adding one
	   * such as = null would reset it.
	   */
	  static Class userGroupManagerClass;
	  /**
	   * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, an
	   * Error, so a missing class stops the static initialization of UserGroupManager.
	   */
	  static Class classForName (String className) {
		try {
			return Class.forName (className);
			}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError (ex.getMessage());
			}
		}
	
	}
