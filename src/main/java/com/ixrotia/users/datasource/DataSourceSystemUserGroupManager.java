/*
 * Adapts the entity layer's system user group singleton, com.ixrotia.user.SystemUserGroupManager,
 * to the users package's SystemUserGroupManager API. Each lookup or creation fetches or builds an
 * entity group and wraps it in a DataSourceUserGroup bound to this manager. Depending on the
 * method, entity exceptions are either logged with a null result or rethrown as
 * PersistificationException. Create and delete methods synchronize on the instance, while the
 * broadcast, listener and deleted-user hooks do nothing. getPropertyID translates legacy column
 * ids through the SQL dictionary's "UserGroups" schema map into the entity type's property ids.
 */
package com.ixrotia.users.datasource;

import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSourceConfig;
import com.ixrotia.user.SystemUserGroup;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.sqlusermanager.SQLDictionary;
import com.ixrotia.users.sqlusermanager.SQLSchemaMap;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;

/**
 * 
 * Implementation of the SystemUserGroupManager interface
 * to manage a subset of the groups in the system
 *
 */
public class DataSourceSystemUserGroupManager extends SystemUserGroupManager {
	
	/**
	 * One shared logger for every instance; getGroup and createGroup0 use it to record failures
	 * that they turn into a null result.
	 */
	private static final LogWrapper LOG = new LogWrapper(DataSourceSystemUserGroupManager.class, "com.ixrotia.users.datasource");

	/*
	 * Retrieves the admin group.
	 * 
	 * @see com.ixrotia.users.system.SystemUserGroupManager#getAdminSystemUserGroup()
	 */
	public UserGroup getAdminSystemUserGroup() throws PersistificationException{
		// The fully qualified name is needed because two classes are called
		// SystemUserGroupManager. This one is the entity-layer singleton that does the actual
		// lookup.
		com.ixrotia.user.SystemUserGroupManager mgr = com.ixrotia.user.SystemUserGroupManager.getInstance();
		try{
			SystemUserGroup sug = mgr.getAdminSystemUserGroup();
			return new DataSourceUserGroup(this,sug);
		} catch (EntityPersistenceException e){
			// The cause is not chained. Copying the stack trace at least makes the rethrown
			// exception point at the place where the entity layer failed.
			PersistificationException pe = new PersistificationException(e.getMessage());
			pe.setStackTrace(e.getStackTrace());
			throw pe;
		}
	}

	/*
	 * Retrieves a group by name (title)
	 * 
	 * @see com.ixrotia.users.UserGroupManager#getGroup(java.lang.String)
	 */
	public UserGroup getGroup(String name) {
		UserGroup groupToReturn = null;
		
		com.ixrotia.user.SystemUserGroupManager mgr = com.ixrotia.user.SystemUserGroupManager.getInstance();
		try{
			// The name is matched against the entity's "title" property. A missing group or a
			// storage failure is logged, and the method then returns null instead of throwing, so
			// callers must check for null.
			com.ixrotia.user.UserGroup group = mgr.getSystemUserGroup("title", name);
			groupToReturn = new DataSourceUserGroup(this,group);
			
		} catch (EntityPersistenceException e) {
			LOG.error("DataSourceSystemUserGroupManager.getGroup",e);
		} catch (EntityNotFoundException e) {
			LOG.error("DataSourceSystemUserGroupManager.getGroup",e);
		} 

		return groupToReturn;
	}

	/*
	 * @see com.ixrotia.users.UserGroupManager#loadAllGroups()
	 */
	public void loadAllGroups() {
	}


	/*
	 * Creates a Group in the datasource
	 * 
	 * @see com.ixrotia.users.UserGroupManager#createGroup(java.lang.String, java.lang.String)
	 */
	public synchronized UserGroup createGroup(String name, String description) throws PersistificationException {
		
		// createGroup0 returns null after logging any failure. Here that null becomes an
		// exception, so callers of createGroup never receive null.
		UserGroup group = createGroup0(name, description);
		if (group == null) {
			throw new PersistificationException("Error creating group: " + name);
		}

		return group;

	}

	/**
	 * @param name
	 * @param description
	 * @return the created group, or null if it could not be created
	 */
	protected UserGroup createGroup0(String name, String description){
		UserGroup groupCreated = null;
		try {
			// The three-argument DataSourceUserGroup constructor is where creation can fail. A
			// unique-property conflict is logged with the id of the conflicting property.
			groupCreated = new DataSourceUserGroup(this,name,description);
		} catch (EntityPersistenceException exception) {
			LOG.error("DataSourceSystemUserGroupManager: creating group",exception);
		} catch (UniquePropertyValueConflictException exception) {
			LOG.error("DataSourceSystemUserGroupManager: property value conflict creating group: "+exception.getUniquePropertyID(),exception);
		}
		return groupCreated;
	}



	/*
	 * @see com.ixrotia.users.UserGroupManager#deleteGroup(com.ixrotia.users.UserGroup)
	 */
	public synchronized void deleteGroup(UserGroup group) {
		try {
			// Any PersistificationException from deleteGroup0 stops here, so deleteGroup gives
			// callers no sign that it failed.
			deleteGroup0(group);
		} catch (PersistificationException e) {
			// failures are ignored
		}
	}




	/**
	 * @param groupToDelete
	 */
	protected void deleteGroup0(UserGroup groupToDelete) throws PersistificationException{
		try{
			// The stored entity is fetched again by its numeric "id" rather than taken from the
			// passed object. If no group has that id, EntityNotFoundException is rethrown as
			// PersistificationException carrying only the message.
			SystemUserGroup ug = com.ixrotia.user.SystemUserGroupManager.getInstance().getSystemUserGroup("id", new Integer(groupToDelete.getID()));
			ug.delete();
		} catch (EntityPersistenceException e) {
			throw new PersistificationException(e.getMessage());
		} catch (EntityNotFoundException e) {
			throw new PersistificationException(e.getMessage());
		}
		return;
	}


	/*
	 * Creates a group w/ the given uid
	 * 
	 * @see com.ixrotia.users.UserGroupManager#createGroupWithUID(java.lang.String, java.lang.String, java.lang.String)
	 */
	public synchronized UserGroup createGroupWithUID(String name, String description, String UID) throws PersistificationException {
		// A null name is rejected before anything is created.
		if(null == name){
			throw new PersistificationException("name is null");
		}
		// Example: a 300-character description is cut to its first 254 characters, while a
		// description of exactly 255 characters is kept unchanged.
		if(description.length()>255){
			description = description.substring(0,254);
		}
		return createGroupWithUID0(name, description, UID);

	}

	/**
	 * @param name
	 * @param description
	 * @param uniqueID
	 * @return
	 * @throws PersistificationException
	 */
	public UserGroup createGroupWithUID0(String name, String description,
			String uniqueID) throws PersistificationException {
		UserGroup groupCreated = null;
		try {
			// Both failure types produce the same message, which contains the uid. The original
			// exception's message and type are not passed on.
			groupCreated = new DataSourceUserGroup(this,name,description,uniqueID);
		} catch (EntityPersistenceException exception) {
			throw new PersistificationException("Internal error creating usergroup with uid: "+uniqueID);
		} catch (UniquePropertyValueConflictException exception) {
			throw new PersistificationException("Internal error creating usergroup with uid: "+uniqueID);
		}
		return groupCreated;
	}

	/*
	 * Load a group w/ the given id
	 * 
	 * @see com.ixrotia.users.UserGroupManager#reloadGroup(int)
	 */
	public UserGroup reloadGroup(int groupID) throws PersistificationException {
		DataSourceUserGroup group = null;
		try{
			// Each call reads the group from the store again, and the result is not cached here.
			SystemUserGroup ug = com.ixrotia.user.SystemUserGroupManager.getInstance().getSystemUserGroup("id", new Integer(groupID));
			group = new DataSourceUserGroup(this, ug);
		} catch (EntityPersistenceException e) {
			throw new PersistificationException(e.getMessage());
		} catch (EntityNotFoundException e) {
			throw new PersistificationException(e.getMessage());
		}
		return group;
	}

	/*
	 * @see com.ixrotia.users.UserGroupManager#handleDeletedUser(com.ixrotia.users.User)
	 */
	public void handleDeletedUser(User userDeleted) throws PersistificationException {

	}

	/*
	 * No broadcaster is used; group changes are not announced.
	 */
	protected Broadcaster getBroadcaster() throws BroadcasterException {
		return null;
	}


	/**
	 * This and the other announce methods below are empty, so group and membership changes produce
	 * no notification.
	 */
	public void announceGroupChange(int id) {

	}

	public void announceGroupDeleted(int id) {

	}

	public void annouceUserAdded(int groupId, int userId) {

	}
	
	public void annouceUserRemoved(int groupId, int userId) {

	}

	public void announceGroupRelationshipChange(UserGroup parent, UserGroup child, String changeType) {

	}

	/*
	 * @see com.ixrotia.users.UserGroupManager#installListener()
	 */
	protected synchronized void installListener() {

	}


	/**
	 * Maps a legacy property id to the property id of the system user group entity type,
	 * using the column name from the "UserGroups" schema map in the sql dictionary.
	 */
	String getPropertyID(String legacyPropertyID)
	{
	   // Lookup chain: the legacy id gives a column name in the "UserGroups" schema map. That
	   // column name is then resolved to a property id through the data source config of the
	   // system user group entity type. The result is whatever getPropertyMappingForLegacyProperty
	   // returns for that column.
	   final SQLSchemaMap map = SQLDictionary.getInstance().getSchemaMap("UserGroups");
	   String legacyFieldName = map.getColumnName(legacyPropertyID);

	   final EntityType entityType = com.ixrotia.user.SystemUserGroupManager.getInstance().getSystemUserGroupEntityType();
	   final DataSourceConfig dsConfig = DataSourceUserManager.getDataSourceConfigForEntityType(entityType);
	   return DataSourceUserManager.getPropertyMappingForLegacyProperty(dsConfig,entityType,legacyFieldName);
	}
    
}
