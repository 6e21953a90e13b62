/*
 * Wraps an entity-layer User, held in entityUser, as a GenericUser managed by a
 * DataSourceUserManager. There are two ways to build one: a new unsaved user with id 0 and
 * empty-string profile fields, or a wrapper around an existing entity whose values initVars copies
 * into the inherited fields. save picks its path by id: 0 creates the entity from
 * getInitialProperties, and any other id copies the fields onto the entity through
 * setEntityProperties and saves it. Reads and writes check the cached entity type, so properties
 * the type lacks are skipped. Guest status comes from the user type, group ids from the entity's
 * parent groups, and admin status from the admin system group.
 */
package com.ixrotia.users.datasource;

import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.generic.GenericUser;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DataSourceUser extends GenericUser {
	private static final LogWrapper LOG = new LogWrapper(DataSourceUser.class, "com.ixrotia.users.datasource");
	
	private static final long serialVersionUID = 1L;
    
    /*
     * Objects of this class have a DataSourceUserManager as their corresponding usermanager.
     */
	protected DataSourceUser(String user_name, String password, DataSourceUserManager manager) {
		this(user_name, password, "", manager);
	}
	protected DataSourceUser(String user_name, String password, String domain, DataSourceUserManager manager) {
		// An empty password is passed up as null. A non-empty one is passed as given, without the
		// MD5 step that setPassword applies.
		super(manager, user_name, (password.equals("")) ? null : password, domain);
		// an ID of 0 marks a user that has not been saved yet
		setID(0);
			// Profile fields start as empty strings. getInitialProperties later sends these values
			// for every property the entity type defines.
			setAlternateDomain("");
			setFirstName("");
			setMidName("");
			setLastName("");
			setLanguage("");
			setGender("");
			setDOB("");
			setAddress1("");
			setAddress2("");
			setCity("");
			setState("");
			setZipCode("");
			setCountry("");
			setEmployer("");
			setEmail("");
			setDayPhone("");
			setNightPhone("");
			setMobilePhone("");
			setFax("");
	}
	
	protected DataSourceUser(User user, DataSourceUserManager manager){
		super(manager);
		// entityUser must be set before initVars runs, because initVars reads every value from it
		// and looks up its entity type.
		entityUser = user;
		initVars();
		
	}
	
	private void initVars() {
		// uid, id and username are read unconditionally. The casts assume the entity stores them
		// as String and Integer.
		setUniqueID((String)entityUser.getProperty("uid"));
		Integer idObj = (Integer)entityUser.getProperty("id");
		setID(idObj);
		setUserName((String)entityUser.getProperty("username"));

		// The stored type is applied only when the entity type defines "usertype" and the value is
		// not null. Otherwise the current type is kept.
		if (hasProperty("usertype")){
			Integer typeObj = (Integer)entityUser.getProperty("usertype");
			if (typeObj != null){
				setType(typeObj.intValue());
			}
		}

		// guest users get user type 4
		if(entityUser.isGuestUser()){
			// This runs after the stored usertype, so it overrides any stored value for guest
			// entities.
			setType(4); 
		}
		
		// Each remaining field is copied only when the entity type defines it. Fields the type
		// lacks keep their earlier value.
		if (hasProperty("domain")){
			setDomain((String)entityUser.getProperty("domain"));
		}
		if (hasProperty("alt_domain")){
			setAlternateDomain((String)entityUser.getProperty("alt_domain"));
		}
		if (hasProperty("firstname")){
			setFirstName((String)entityUser.getProperty("firstname"));
		}
		if (hasProperty("middlename")){
			setMidName((String)entityUser.getProperty("middlename"));
		}
		if (hasProperty("lastname")){
			setLastName((String)entityUser.getProperty("lastname"));
		}
		if (hasProperty("language")){
			setLanguage((String)entityUser.getProperty("language"));
		}
		if (hasProperty("gender")){
			setGender((String)entityUser.getProperty("gender"));
		}
		if (hasProperty("dob")){
			setDOB((String)entityUser.getProperty("dob"));
		}

		if (hasProperty("address1")){
			setAddress1((String)entityUser.getProperty("address1"));
		}
		if (hasProperty("address2")){
			setAddress2((String)entityUser.getProperty("address2"));
		}
		if (hasProperty("city")){
			setCity((String)entityUser.getProperty("city"));
		}
		if (hasProperty("state")){
			setState((String)entityUser.getProperty("state"));
		}
		if (hasProperty("zip")){
			setZipCode((String)entityUser.getProperty("zip"));
		}
		if (hasProperty("country")){
			setCountry((String)entityUser.getProperty("country"));
		}
		if (hasProperty("employer")){
			setEmployer((String)entityUser.getProperty("employer"));
		}
		if (hasProperty("email")){
			setEmail((String)entityUser.getProperty("email"));
		}
		if (hasProperty("day_phone")){
			setDayPhone((String)entityUser.getProperty("day_phone"));
		}
		if (hasProperty("night_phone")){
			setNightPhone((String)entityUser.getProperty("night_phone"));
		}
		if (hasProperty("mobile_phone")){
			setMobilePhone((String)entityUser.getProperty("mobile_phone"));
		}
		if (hasProperty("fax")){
			setFax((String)entityUser.getProperty("fax"));
		}

	}
    
	/**
	 * Reloads the user from the database
	 * @return true if the user was successfully reloaded from the database
	 */
	public boolean reload() {
		boolean bsuccess = false;
		
		DataSourceUserManager mgr = (DataSourceUserManager)this.getUserManager();
		
		try{
			// The entity is fetched by the current id through the manager's entity user manager.
			// If the lookup throws, entityUser and the fields are left as they were and false is
			// returned.
			entityUser = mgr.getUserManager().getUser("id",new Integer(getID()));
			initVars();
			bsuccess = true;
		} catch(EntityNotFoundException e){
			LOG.error("DataSourceUser.reload() failed",e);
		} catch (EntityPersistenceException e){
			LOG.error("DataSourceUser.reload() failed",e);
		}

		return bsuccess;
	}

	public int getResultCode() { 
		// A fixed value; this class never records a result code or message.
		return -1;
	}
    
	public String getResultMessage() { 
		return null;
	}

	/**
	 * Deletes the user from the system.
	 * @return true if success, false otherwise (or if there is no entity user)
	 */
	public boolean delete() {
		// A user built from a name and password and never saved has no entity, so there is nothing
		// to delete.
		if(null == entityUser){
			return false;
		}
		boolean bsuccess = false;
		try{
			entityUser.delete();
			bsuccess = true;
		} catch (EntityPersistenceException e){
			LOG.error("DataSourceUser.delete() failed",e);
		}
		return bsuccess;
	}
	public boolean remove() {
		return delete();
	}

	
	/**
	 * Creates the user if it has no ID yet, otherwise writes the changed
	 * properties to the existing user.
	 * @return true if success, false otherwise
	 */
	public boolean save() { 
		// Example: a freshly built user has id 0 and goes to saveUser. A user wrapped from an
		// entity or already saved has its stored id and goes to updateUser.
		if (getID() == 0)
			return saveUser();
		else
			return updateUser();
	}
    
	private boolean saveUser() {       
		DataSourceUserManager mgr = (DataSourceUserManager)this.getUserManager();
		try{
			// After creation the generated "id" is read back. Because the user no longer has id 0,
			// later save calls update this entity instead of creating a second one.
			entityUser = mgr.getUserManager().createUser(getInitialProperties());
//			Set the ID
			Integer id = (Integer)entityUser.getProperty("id");
			setID(id);
			return true;	
		} catch(EntityPersistenceException e){
			LOG.error("DataSourceUser.saveUser() failed",e);
			return false;
		} catch(UniquePropertyValueConflictException e){
			LOG.error("DataSourceUser.saveUser() failed",e);
			return false;
		}
	}
	
	
	private HashMap getInitialProperties(){
		HashMap initialProperties = new HashMap();

		// uid and username are included even when the entity type does not list them. The
		// remaining keys depend on hasProperty.
		initialProperties.put("uid", getUniqueID());
		initialProperties.put("username", getUserName());
		if (hasProperty("domain")){
			initialProperties.put("domain", getDomain());
		}
		if (hasProperty("alt_domain")){
			initialProperties.put("alt_domain", getAlternateDomain());
		}
		if (hasProperty("firstname")){
			initialProperties.put("firstname", getFirstName());
		}
		if (hasProperty("middlename")){
			initialProperties.put("middlename", getMidName());
		}
		if (hasProperty("lastname")){
			initialProperties.put("lastname", getLastName());
		}
		if (hasProperty("language")){
			initialProperties.put("language", getLanguage());
		}
		if (hasProperty("gender")){
			initialProperties.put("gender", getGender());
		}
		if (hasProperty("dob")){
			initialProperties.put("dob", getDOB());
		}
		if (hasProperty("address1")){
			initialProperties.put("address1", getAddress1());
		}
		if (hasProperty("address2")){
			initialProperties.put("address2", getAddress2());
		}
		if (hasProperty("city")){
			initialProperties.put("city", getCity());
		}
		if (hasProperty("state")){
			initialProperties.put("state", getState());
		}
		if (hasProperty("zip")){
			initialProperties.put("zip", getZipCode());
		}
		if (hasProperty("country")){
			initialProperties.put("country", getCountry());
		}
		if (hasProperty("employer")){
			initialProperties.put("employer", getEmployer());
		}
		if (hasProperty("email")){
			initialProperties.put("email", getEmail());
		}
		if (hasProperty("day_phone")){
			initialProperties.put("day_phone", getDayPhone());
		}
		if (hasProperty("night_phone")){
			initialProperties.put("night_phone", getNightPhone());
		}
		if (hasProperty("mobile_phone")){
			initialProperties.put("mobile_phone", getMobilePhone());
		}
		if (hasProperty("fax")){
			initialProperties.put("fax", getFax());
		}
		if (hasProperty("timezone")){
			initialProperties.put("timezone", new Integer( getTimeZone()));
		}
		if (hasProperty("usertype")){
			initialProperties.put("usertype", new Integer(getType()));
		}
   		if (hasProperty("owner")){
   			initialProperties.put("owner", new Integer(getOwnerID()));
   		}
    	if (hasProperty("primary_group")){
    		initialProperties.put("primary_group", new Integer(getPrimaryGroupID()));
    	}
    	// "created_date" is always sent: the current time when the user has no created date yet,
    	// otherwise the existing one.
    	if(getCreatedDate() == null){
    		initialProperties.put("created_date",new Date());
    	} else {
    		initialProperties.put("created_date", getCreatedDate());
    	}
		// The additional fields are added last, so a key they share with a value above replaces
		// it. Here their keys are used as given, unlike setEntityProperties, which maps them
		// through getPropertyID.
		initialProperties.putAll(addlFields);
		return initialProperties;
	}
	
	private void setEntityProperties() {
		// The flag is reset on each call. The first exception ends the sequence, leaving earlier
		// properties already set on entityUser in memory and later ones not set.
		entityPropertiesFailed = false;
		try{
		// setEntityProperty skips any property the entity type lacks or marks as not editable, so
		// the calls below need no checks of their own.
		setEntityProperty("domain", getDomain());
		setEntityProperty("alt_domain", getAlternateDomain());
		setEntityProperty("firstname", getFirstName());
		setEntityProperty("middlename", getMidName());
		setEntityProperty("lastname", getLastName());
		setEntityProperty("language", getLanguage());
		setEntityProperty("gender", getGender());
		setEntityProperty("dob", getDOB());
		setEntityProperty("address1", getAddress1());
		setEntityProperty("address2", getAddress2());
		setEntityProperty("city", getCity());
		setEntityProperty("state", getState());
		setEntityProperty("zip", getZipCode());
		setEntityProperty("country", getCountry());
		setEntityProperty("employer", getEmployer());
		setEntityProperty("email", getEmail());
		setEntityProperty("day_phone", getDayPhone());
		setEntityProperty("night_phone", getNightPhone());
		setEntityProperty("mobile_phone", getMobilePhone());
		setEntityProperty("fax", getFax());
		setEntityProperty("timezone", new Integer( getTimeZone()));
		setEntityProperty("usertype", new Integer(getType()));
		setEntityProperty("owner", new Integer(getOwnerID()));
        if(getCreatedDate() == null){
            // The current time is filled in only when the stored entity also has no created date,
            // so an existing stored date is never replaced by the time of an update.
            if (hasProperty("created_date") && entityUser.getProperty("created_date") == null)
                setEntityProperty("created_date",new Date());
        } else {
            setEntityProperty("created_date", getCreatedDate());
        }
		setEntityProperty("primary_group", new Integer(getPrimaryGroupID()));
		// Additional fields are keyed by legacy ids and translated before they are set. Keys with
		// no mapping are dropped by setLegacyProperty.
		Iterator e = addlFields.keySet().iterator();
		while(e.hasNext()){
			String legacyPropertyID = (String)e.next();
			Object value = addlFields.get(legacyPropertyID);
			setLegacyProperty(legacyPropertyID, value);
		}
		} catch(UniquePropertyValueConflictException e){
			LOG.error("DataSourceUser.setEntityProperties failed",e);
			entityPropertiesFailed = true;
		} catch(EntityPersistenceException e){
			LOG.error("DataSourceUser.setEntityProperties failed",e);	
			entityPropertiesFailed = true;
		}
	}
	
	private boolean updateUser() {
		boolean bSuccess = false;
		try{
			setEntityProperties();
			// The entity is saved only if every property was applied without an exception.
			if (!entityPropertiesFailed) {
				entityUser.save();
				bSuccess = true;
			}
		} catch(EntityPersistenceException e){
			LOG.error("DataSourceUser.saveUser() failed",e);
		}

		return bSuccess;
	}

	public void setPassword(String newPassword) {
		// An empty string clears the password. Any other value is stored as its StringUtils.getMD5
		// digest, not as the text itself.
		if (("").equals(newPassword))
			super.setPassword(null);
		else
			super.setPassword(
					com.ixrotia.common.StringUtils.getMD5(newPassword));
	}
		
	public boolean validatePassword(String testPass) {
		// When no password is stored, every candidate is rejected, including an empty one, and the
		// rejection is logged with the user id.
		if (com.ixrotia.common.StringUtils.isEmpty(getEncryptedPassword()))
		{
			LOG.error("DataSourceUser.validatePassword() user "+getID()+" has empty password.");
			return false;
		}
		String encryptedTestPass = com.ixrotia.common.StringUtils.getMD5(testPass);
		return getEncryptedPassword().equals(encryptedTestPass);
	}

	// user type; types 4 and 5 are treated as guest users
        int usertype;
	int getType() {
		return usertype;
	}
	void setType(int usertype) {
		this.usertype = usertype;
	}
	public boolean isGuest() {
		// Both type 4 and type 5 count as guests, although initVars itself only assigns 4.
		return (usertype == 4 || usertype == 5);
	}

	/*
	 * Returns the non recursive group IDs of which the user is a member.
	 * 
	 * @see com.ixrotia.users.User#getGroupIDs()
	 */
	public int[] getGroupIDs() {
		
		return getGroups(false);
	}


	public int[] getAllGroupIDs() {
		return getGroups(true);
	}


	/**
	 * recursive - Indicates whether to use recursive method or not
	 */
	private int[] getGroups(boolean recursive){
		// Guests report no groups without querying the entity.
		if (isGuest()) { 
			return new int[0];
		}
		
		EntityType groupEntityType = EntityManager.getEntityManager("epi:usergroup.standard").			
		getEntityType("epi:usergroup.standard");
		int[] result;
		try {
			int index = 0;
			// With recursive true, indirect parent groups are included. The array has one slot per
			// group and follows the set's iteration order.
			Set groups = entityUser.getParents(groupEntityType,recursive);
			result = new int[groups.size()];
			Iterator iter = groups.iterator();
			while(iter.hasNext()){
				UserGroup group = (UserGroup)iter.next();
				Integer groupID = (Integer)group.getProperty("id");
				result[index++] = groupID;
			}
		} catch (EntityPersistenceException e) {
			// On a storage failure the error is logged and an empty array is returned, which looks
			// the same as having no groups.
			LOG.error("DataSourceUser.getGroups failed",e);
			result = new int[0];
		}
		return result;
	}

	/**
	 * Returns whether the user is in the the group with the given id.
	 * @return  whether the user is in the given group 
	 */
	public boolean isInGroupID(int groupID) {
		boolean bReturn = false;
		// Only direct groups are checked, so membership through a nested group does not count
		// here.
		int[] group_ids = getGroupIDs();
		for (int i = 0; i < group_ids.length; i++) {
			if ( group_ids[i] == groupID) {
				bReturn = true;
				break;
			}                
		}
		return bReturn;
	}
	public boolean isInGroupName(String groupName) {
		boolean bReturn = false;
		UserGroupManager ugm = UserGroupManager.getInstance();
		int[] group_ids = getGroupIDs();
		for (int i = 0; i < group_ids.length; i++) {
			// Each id is resolved through the UserGroupManager singleton, and the name is compared
			// exactly, with case mattering.
			com.ixrotia.users.UserGroup tempGroup = ugm.getGroup(group_ids[i]);
			if ( tempGroup.getName().equals(groupName) ) {
				bReturn = true;
				break;
			}                
		}
		return bReturn;   	
	}



	/**
	 * Generate the next unique ID for the standard user entity type.
	 */
	protected void setUniqueID() {
		// We make a call to the external service to generate the uid for the new entity
		
		this.uniqueID = com.ixrotia.entity.datasource.external.DataSourceUIDFactory.generateUID(
				EntityManager.getEntityManager("epi:user.standard").getEntityType("epi:user.standard"));

	} 

	/**
	 * Returns whether this user is an admin.
	 * @return if user is an admin.
	 */
	public boolean isAdmin()
	{
		boolean result = false;
		try{
			// The cast requires the default system group manager to be a
			// DataSourceSystemUserGroupManager, or a ClassCastException is thrown. Membership is
			// checked by numeric id, and a persistence failure is logged and reported as not
			// admin.
			DataSourceSystemUserGroupManager systemUserGroupManager =  (DataSourceSystemUserGroupManager)DataSourceSystemUserGroupManager.getDefaultSystemUserGroupManager();
			com.ixrotia.users.UserGroup adminSystemUserGroup = systemUserGroupManager.getAdminSystemUserGroup();
			result = adminSystemUserGroup.containsUser(this.getID());
		}
		catch(PersistificationException exception){
			LOG.error("Failed to getAdmin() for user with username, "+this.getUserName() ,exception);
		}
		return result;
	}

	/**
	 * Sets this user's admin ability
	 * @param admin the admin status
	 */
	public void setAdmin(boolean admin) {
		try{
			DataSourceSystemUserGroupManager systemUserGroupManager =  (DataSourceSystemUserGroupManager)SystemUserGroupManager.getDefaultSystemUserGroupManager();
			com.ixrotia.users.UserGroup adminSystemUserGroup = systemUserGroupManager.getAdminSystemUserGroup();
			if (admin) {
				// The isAdmin guard means the group is changed only when the status actually
				// differs. Each isAdmin call loads the admin group again.
				if ( !isAdmin() ){
					adminSystemUserGroup.addUser(getID());
				}
			}
			else {
				if ( isAdmin() ){
					adminSystemUserGroup.removeUser(getID());
				}
			}
		}
		catch(PersistificationException exception){
			LOG.error("Failed to setAdmin() for user with username, "+this.getUserName() ,exception);
		}
	}

	
    public String toString() {
        // Example: a user with user name x and id 12 prints as DataSourceUser[name=x,user_id=12].
        return "DataSourceUser" + "[name=" + getUserName() + ",user_id="
                + getID() + "]";
    }
    
    // nothing to upgrade
    public void upgradeTo4_0() {
    }
 
	/**
	 * Null for a new user until saveUser creates the entity. Set by the wrapping constructor and
	 * replaced by reload.
	 */
	private User entityUser = null;
	/**
	 * Transient, so it is null after deserialization and getUserEntityType looks it up again on
	 * first use.
	 */
	private transient EntityType entityType = null;
	/**
	 * Written only by setEntityProperties and read by updateUser right after that call.
	 */
	private transient boolean entityPropertiesFailed = false;

	public User getEntityUser() {
		return entityUser;
	}

	private void setLegacyProperty(String legacyPropertyID, Object value)
					throws EntityPersistenceException, UniquePropertyValueConflictException {
		// The legacy id is mapped by the manager against this user's entity type. A null mapping
		// means the value is skipped.
		String propertyID = getPropertyID(legacyPropertyID);
		if (propertyID != null)
			setEntityProperty(propertyID, value);		
	}
        
    private void setEntityProperty(String propertyID, Object value)
	                throws EntityPersistenceException, UniquePropertyValueConflictException {
        // Unknown or non-editable properties are ignored silently, without an exception.
        if (hasProperty(propertyID)) {
            EntityProperty property = getUserEntityType().getProperty(propertyID);
            if (property.isEditable())
                entityUser.setProperty(propertyID, value);
        }
	}
     
	private boolean hasProperty(String propertyID) {
		return getUserEntityType().containsProperty(propertyID);
	}

	private String getPropertyID(String legacyPropertyID) {
		DataSourceUserManager mgr = (DataSourceUserManager)this.getUserManager();
		return mgr.getPropertyID(legacyPropertyID, getUserEntityType());
	}

	public int hashCode() {
		// The hash depends only on uniqueID, so two users with the same uid get the same hash
		// code.
		return uniqueID.hashCode();
	}
	
	 private EntityType getUserEntityType() {
         // The type is cached on first use. If that happens before entityUser exists, as for a new
         // user, the standard user type stays cached even after an entity is attached.
         if (entityType == null) {
             if (entityUser != null)
                 entityType = entityUser.getEntityType();
             else
            	 entityType = EntityManager.getEntityManager("epi:user.standard").getEntityType("epi:user.standard");
         }
         return entityType;
     }
    
}
