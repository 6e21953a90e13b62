/*
 * Holds the state shared by every user group (id, unique id, owner, name, description, creation
 * date, self-registration flag) and the logic common to all group implementations. User
 * membership, saving and the storage of parent/child links are left to subclasses. Relationship
 * changes go through addParent and removeParent: each checks the request, lets the subclass store
 * it, then notifies the UserGroupManager given at construction. Parent and child ID sets are
 * loaded lazily from the subclass and cached until a reload method clears the matching flag.
 * Permissions are looked up per group by its numeric ID.
 */
package com.ixrotia.users.generic;

import com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMUniqueIDFactory;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionContextOwner;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class GenericUserGroup extends UserGroup implements PermissionContextOwner{

	/**
	 * The Class object is cached in genericUserGroupClass and loaded by name only while that field
	 * is still null; if the class is missing, loadClass raises NoClassDefFoundError.
	 */
	private static final LogWrapper LOG = new LogWrapper((GenericUserGroup.genericUserGroupClass == null) ? (GenericUserGroup.genericUserGroupClass = loadClass("com.ixrotia.users.generic.GenericUserGroup")) : GenericUserGroup.genericUserGroupClass, "com.ixrotia.users.generic");
    
    public static final String SHORT_DATE_FORMAT = "MM/dd/yy";
    public static final String USERGROUP_CLASS_IDENTIFIER = "epi:usergroup:epi";
    
    // 组标识
    protected int id = -1;
    // UNID
    protected String uniqueID = null;
    // 组的拥有者ID
    protected int ownerID = -1;
    // UserGroupManager对象
    protected UserGroupManager groupManager = null;
    
    /**
     * 组的名字
     */
    protected String name;
    /**
     * 备忘说明
     */
    protected String description;
    /**
     * 组创建日期
     */
    protected Date createdDate;
    /**
     * 是否可以自己注册
     */
    protected boolean canSelfRegister;
    
    // 父级组ID集合
    protected Set parentGroupIDs = new HashSet();
    // 子级组ID集合
    protected Set childGroupIDs = new HashSet();
    
    /**
     * Each flag is set once its getter has tried a load, whether the load worked or not, and is
     * cleared by reloadParentIDs or reloadChildIDs.
     */
    protected boolean loadedParentGroupIDs = false;
    protected boolean loadedChildGroupIDs = false;

    
    /**
     * Leaves groupManager null, so the announce methods, addParent and removeParent throw
     * NullPointerException until a subclass assigns a manager.
     */
    protected GenericUserGroup() {
    }

    /**
     * Description and date are set before setUniqueID, so the ID factory receives an object with
     * those fields already filled.
     */
    public GenericUserGroup(UserGroupManager gm, String name, String description) {
		this.groupManager = gm;
		this.name = name;
		setDescription(description);
		setCreatedDate(new Date());
		setUniqueID();
    }
    
    public int getId() {
        return getID();
    }

    public int getID() {
		return id;
    }

    public void setID(int groupID) {
		id = groupID;
    }


    /**
     * 产生UNID
     */
    protected void setUniqueID() {
		uniqueID = LegacyUMUniqueIDFactory.makeUID(this);
    }
    
    public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
    }
    
    public String getUniqueID() {
		return uniqueID;
    }

    public String getName() {
		return name;
    }
    
    public void setName(String name) throws PersistificationException {
		this.name = name;
    }

    public String getDescription() {
		return description;
    }

    public void setDescription(String description) {
		// Null, empty or whitespace-only text is stored as a single space, so null and "  " both
		// become " ". Any other text is kept as given, untrimmed.
		if (description != null && description.trim().length() != 0)
			this.description = description;
		else
			this.description = " ";
    }

    public Date getCreatedDate() {
		return createdDate;
    }
    
    public void setCreatedDate(Date d) {
		createdDate = d;
    }

    public String getFormattedCreatedDate() {
		// Uses the same pattern as SHORT_DATE_FORMAT with a fixed US locale. A new formatter is
		// built on each call, so no SimpleDateFormat instance, which is not thread-safe, is shared
		// between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
		return sdf.format(createdDate);
    }
    
    public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
    }
    
    public int getOwnerID() {
		return ownerID;
    }

    public boolean allowsSelfRegistration() {
		return canSelfRegister;
    }

    public abstract int[] getUserIDs();

    public abstract boolean containsUser(int userId);
    
    public abstract void addUser(int userId) throws PersistificationException;

    public void addUser(int userId, boolean sendBroadcast) throws PersistificationException {
		// When sendBroadcast is false this call does nothing at all; only true delegates to the
		// abstract addUser.
		if (sendBroadcast)
			addUser(userId);
    }

    public abstract void removeUser(int userId) throws PersistificationException;

    public void removeUser(int userId, boolean sendBroadcast) throws PersistificationException {
		// As with addUser, passing false makes this a no-op.
		if (sendBroadcast)
			removeUser(userId);
    }

    public abstract void save() throws PersistificationException;

    // 获得组级别的PermissionContext
    public PermissionContext getPermissionContext() {
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        // The context is keyed by the standard catalog, USERGROUP_CLASS_IDENTIFIER and the ID as
        // text, so a group still at the default id of -1 uses the key "-1".
        return permissionsManager.getPermissionContext(UserGroupManager.getStandardPermissionCatalog(), USERGROUP_CLASS_IDENTIFIER, String.valueOf(getID()));
    }

    protected PermissionContext createPermissionContext() {
        return new SerializablePermissionContext(new com.ixrotia.users.UserGroup.UserGroupCatalogFinder());
    }


    protected void announceChange() {
		groupManager.announceGroupChange(getId());
    }

    protected void announceUserAdded(UserGroup group, int userID) {
		groupManager.annouceUserAdded(group.getID(), userID);
    }

    protected void announceUserRemoved(UserGroup group, int userID) {
		groupManager.annouceUserRemoved(group.getID(), userID);
    }

    protected void announceGroupRelationshipChange(UserGroup parent, UserGroup child, String changeType) {
		groupManager.announceGroupRelationshipChange(parent, child, changeType);
    }


    public void addParent(UserGroup parent) throws PersistificationException {
		if (parent == null) {
	        LOG.debug((new StringBuffer()).append("GenericUserGroup.addParent: an attempt was made to add a null group as a parent of groupID [").append(id).append("]").toString());
	        throw new PersistificationException("Illegal attempt to add null group as parent");
		}
		
		// The manager decides whether the parent is valid. If it refuses, the error reports a
		// cyclical relationship, and nothing is stored or announced.
		if (!groupManager.isValidAsParentGroup(this, parent)) {
			throw new PersistificationException((new StringBuffer()).append("Illegal attempt to add groupID [").append(parent.getID()).append("] as a parent of groupID [").append(id).append("]; cyclical relationship detected.").toString());
		} else {
	        LOG.debug((new StringBuffer()).append("GenericUserGroup.addParent: adding group ").append(parent.getName()).append(" [").append(parent.getID()).append("] as a parent of group ").append(getName()).append(" [").append(id).append("]...").toString());
			// Order matters: the subclass stores the link first, so if addParent0 throws, no
			// announcement goes out and the manager's relationship data is not updated.
			addParent0(parent);
			announceGroupRelationshipChange(parent, this, "add_group_relationship");
			groupManager.updateGroupRelationships(parent, this, "add_group_relationship");
	        LOG.debug((new StringBuffer()).append("GenericUserGroup.addParent: finishes adding group ").append(parent.getName()).append(" [").append(parent.getID()).append("] as a parent of group ").append(getName()).append(" [").append(id).append("].").toString());
			return;
		}
    }
    
    /**
     * 由子类实现
     */
    protected abstract void addParent0(UserGroup usergroup) throws PersistificationException;

    public void removeParent(UserGroup parent) throws PersistificationException {
		if (parent == null) {
	        LOG.debug((new StringBuffer()).append("GenericUserGroup.removeParent: an attempt was made to remove a null").append("parent group from groupID [").append(id).append("]").toString());
	        throw new PersistificationException("Illegal attempt to remove null parent group");
		}
		
        LOG.debug((new StringBuffer()).append("GenericUserGroup.removeParent: removing group ").append(parent.getName()).append(" [").append(parent.getID()).append("] as a parent from group ").append(getName()).append(" [").append(id).append("]...").toString());
		// Unlike addParent, there is no validity check here. The same order applies: store, then
		// announce, then update, with "remove_group_relationship" as the change type.
		removeParent0(parent);
		announceGroupRelationshipChange(parent, this, "remove_group_relationship");
		groupManager.updateGroupRelationships(parent, this, "remove_group_relationship");
        LOG.debug((new StringBuffer()).append("GenericUserGroup.removeParent: finished removing group ").append(parent.getName()).append(" [").append(parent.getID()).append("] as a parent from group ").append(getName()).append(" [").append(id).append("].").toString());
    }
    
    /**
     * 由子类实现
     */
    protected abstract void removeParent0(UserGroup parent) throws PersistificationException;

    
    /**
     * 由子类实现
     */
    protected abstract Set loadParentIDs() throws PersistificationException;

    /**
     * 由子类实现
     */
    protected abstract Set loadChildIDs() throws PersistificationException;

    public Set getParentGroupIDs() {
		if (!loadedParentGroupIDs) {
			try {
				// The loaded set replaces the initial empty HashSet entirely.
				parentGroupIDs = loadParentIDs();
			}
			catch (PersistificationException e) {
				// On failure the field becomes null and the flag below is still set. Every later
				// call then returns null without retrying until reloadParentIDs is called, so
				// callers must handle null.
				parentGroupIDs = null;
				LOG.error((new StringBuffer()).append("GenericUserGroup.getParentGroupIDs: caught exception while trying to load parent group ids: ").append(e).toString());
			}
			loadedParentGroupIDs = true;
		}
		
		return parentGroupIDs;
    }

    public Set getChildGroupIDs() {
		if (!loadedChildGroupIDs) {
			try {
				childGroupIDs = loadChildIDs();
			}
			catch (PersistificationException e) {
				// Failure is handled as for parents: null is cached until reloadChildIDs is
				// called.
				childGroupIDs = null;
				LOG.error((new StringBuffer()).append("GenericUserGroup.getChildGroupIDs: caught exception while trying to load child group ids: ").append(e).toString());
			}
			loadedChildGroupIDs = true;
		}
		
		return childGroupIDs;
    }

    public void reloadParentIDs() {
    	// Only clears the flag; the reload happens on the next getParentGroupIDs call.
    	loadedParentGroupIDs = false;
    }

    public void reloadChildIDs() {
    	loadedChildGroupIDs = false;
    }

    
    static Class genericUserGroupClass;
    
    static Class loadClass(String className) {
		Class rtnClass = null;
		
		try {
			// Class.forName also initializes the class. A ClassNotFoundException is rethrown as an
			// Error that keeps only its message.
			rtnClass = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		
		return rtnClass;
    }
    
}
