package com.ixrotia.users.datasource;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.NotImplementedException;
import com.ixrotia.common.StringUtils;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.datasource.CompositeEntityTypeSchema;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.DataSourceConfig;
import com.ixrotia.entity.datasource.EntityTypeSchema;
import com.ixrotia.entity.datasource.PrimarySchemaMapping;
import com.ixrotia.entity.datasource.PrimitiveEntityTypeSchema;
import com.ixrotia.entity.datasource.PrimitiveSchemaMapping;
import com.ixrotia.entity.datasource.PropertyMapping;
import com.ixrotia.entity.datasource.SecondarySchemaMapping;
import com.ixrotia.entity.implementations.datasource.DataSourceEntityManager;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.UserQueryResults;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.sqlusermanager.SQLSchemaMap;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * The <code>DataSourceUserManager</code> class is a <code>UserManager</code>
 * that is implemented by the Data Source Framework.  Unlike the
 * SQLUserManager, this class does no modifications to the internal
 * SQLUserManager database schema.  Instead it uses the entity framework
 * to access the more general User entity.
 * 
 * @see com.ixrotia.users.UserManager
 * @see com.ixrotia.users.sqlusermanager.SQLUserManager
 * @see com.ixrotia.user.UserManager
 * @see com.ixrotia.users.datasource.DataSourceUser
 * **/

public class DataSourceUserManager extends UserManager
{
	private final static LogWrapper LOG = new LogWrapper(DataSourceUserManager.class, "com.ixrotia.users.datasource");
	
	/** The service info */
	private static final String SERVICE_INFO = "Vignette DataSource UserManager";
	/** The name of the service */
	private static final String SERVICE_NAME = "Vignette DataSource UserManager";
	/** The description of the service */		
	private static final String SERVICE_DESCRIPTION = "Managers users whose data is stored is managed by a datasource.";
	
	private static SQLSchemaMap legacySchemaMap = null;
	
	private com.ixrotia.user.UserManager userManager;
	
	/**
	 * Class constructor
	 */
	public DataSourceUserManager () {
	}

	/** 
	 * Initializes the service from the given <code>ServiceConfig</code>
     * @param config A <code>ServiceConfig</code> object to configure the Service with      
     **/
	public void init (ServiceConfig config)
	{
		setID(config.getID());
		setServiceInfo(config.getInitParameter("info", SERVICE_INFO) );		
		setName(config.getInitParameter("name", SERVICE_NAME) );		
		setDescription(config.getInitParameter("description", SERVICE_DESCRIPTION) );  	
		
		// Get optional legacy schema mapping file for existing user manager data.
		initLegacySchemaMap();
	}
  
	/** 
	 * Returns the name of the UserManager
	 * @return String The name of the UserManager 
	 **/	
	public String getName ()
	{
		return SERVICE_NAME;
	}

	/**
	 * Retrieve a user from the data store with the requested id
	 * @param user_id The unique ID of the user to retrieve
	 **/	
	public User getUserFromID (int user_id)
	{
		return getUserByProperty ("id", new Integer(user_id));
	}

	public User getUserFromUniqueID (String unique_id)
	{
		if (unique_id == null) {
			return null;
		}
		
		User ret = null;
		com.ixrotia.user.UserManager userMgr = getUserManager();
		
		try {				
			com.ixrotia.user.User user = (com.ixrotia.user.User) userMgr.getObjectFromUID (unique_id);
			ret = createDataSourceUser(user);
		}			
		catch (UIDException e) {	
			LOG.error ("DataSourceUserManager.getUserFromUniqueID: could not get user by UID " + unique_id, e);
		}		
		
		return ret;
	}

	public User getUserFromUserName (String user_name)
	{
		if (user_name == null) {
			return null;
		}
		
		return getUserByProperty ("username", user_name);
	}

	public User getUserFromUserNameAndDomain (String user_name, String domain)
	{
		User ret = null;
		try {
			com.ixrotia.user.UserManager userMgr = getUserManager();

			UserQueryResults usersByName = userMgr.getUsers("username", user_name);
			
			while (usersByName.hasNext()) {
				com.ixrotia.user.User user = (com.ixrotia.user.User) usersByName.next();

				if (user.getProperty("domain").equals(domain)) {
					ret = createDataSourceUser(user);
					break;
				}				
			}			
		}
		catch (EntityPersistenceException e) {
			LOG.error("DataSourceUserManager.getUserFromUserNameAndDomain: could not get user", e);
		}
		
		return ret;
	}	
	
	private User getUserByProperty (String propertyID, Object value)
	{
		com.ixrotia.user.UserManager userMgr = getUserManager();
		User ret = null;
		
		if (propertyID != null) { 		
			try {									
				com.ixrotia.user.User user = userMgr.getUser(propertyID, value);
				ret = createDataSourceUser(user);
			}			
			catch (EntityPersistenceException e) {	
				LOG.error ("DataSourceUserManager.getUserByProperty: could not get user by propertyID " + propertyID, e);
			}		
			catch (EntityNotFoundException e) {
				LOG.error ("DataSourceUserManager.getUserByProperty: could not find user by propertyID " + propertyID, e);
			}
		}
		else {
			LOG.debug ("DataSourceUserManager.getUserByProperty: could not find mapping for propertyID " + propertyID);
		}
		
		return ret;
	}

	/**
	 * Creates a new user in the default realm with the given username and password.
	 * @param user_name	The username of the user to create
	 * @param password	The password of the user to create
	 * @return			The user that was created, or null if the username is empty
	 **/	
	public User createUser (String user_name, String password)
	{
		return createDataSourceUser(user_name, password);
	}

	/**
	 * Creates a new user with the given username, password and domain.
	 * @param user_name	The username of the user to create
	 * @param password	The password of the user to create
	 * @param domain	The domain of the user to create
	 * @return			The user that was created, or null if the username is empty
	 **/	
	public User createUser (String user_name, String password, String domain)
	{
		return createDataSourceUser(user_name, password, domain);
	}
	
	protected DataSourceUser createDataSourceUser (String user_name, String password) 
	{
		Realm defaultRealm = AuthenticationManager.getDefaultAuthenticationManager ().getDefaultRealm ();
		return createDataSourceUser(user_name, password, defaultRealm.getID());
	}

	protected DataSourceUser createDataSourceUser (String user_name, String password, String domain) 
	{
		if (StringUtils.isEmptyIgnoreWhitespace(user_name)) {    	
			return null;
		}		
		return new DataSourceUser (user_name, password, domain, this);
	}
	
	protected DataSourceUser createDataSourceUser(com.ixrotia.user.User user) {
		if (user == null) {
			return null;
		}
		else {
			return new DataSourceUser(user, this);
		}
	}	

	/**
	 * Indicates whether the user manager supports the adding of a user
	 * @return boolean True if add is supported, false if not
	 **/	
	public boolean supportsAdd ()
	{
		return true;
	}

	/**
	 * Creates an instance of <code>UserQuery</code> that can be used to select user records
	 * @return UserQuery An object that extends <code>UserQuery</code>.
	 **/	
	public UserQuery createQuery ()
	{
		return new DataSourceUserQuery(this);
	}

	public UserSet getAllUsers ()
	{
		DataSourceUserQuery userQuery = (DataSourceUserQuery)createQuery ();
		userQuery.setDSPropertyToSortBy ("id");
		
		return userQuery.getAllUsers();
	}
	  
	public int getNumUsers ()
	{
		return createQuery().getNumUsers();
	}

	public UserSet getAllAndSystemUsers ()
	{
		return ((DataSourceUserQuery)createQuery()).getAllAndSystemUsers();
	}

	/**
	 * Retrieves a set of admin users; not supported by this user manager
	 * @return UserSet	The set of admin users
	 **/	
	public UserSet getAdminUsers ()
	{
		throw new UnsupportedOperationException("DataSourceUserManager.getAdminUsers");
	}

	/**
	 * Returns a set of user records based on their user account language
     * @param language The language of the user account
     * @return UserSet A set of user account records
	 **/
	public UserSet retrieveUsersByLanguage (String language)
	{
		return createQuery().retrieveUsersByLanguage(language);
	}

	public UserSet retrieveUsersByAddress1 (String address1)
	{
		return createQuery().retrieveUsersByAddress1(address1);
	}

	public UserSet retrieveUsersByAddress2 (String address2)
	{
		return createQuery().retrieveUsersByAddress2(address2);
	}

	public UserSet retrieveUsersByCity (String city)
	{
		return createQuery().retrieveUsersByCity(city);
	}

	public UserSet retrieveUsersByState (String state)
	{
		return createQuery().retrieveUsersByState(state);
	}

	public UserSet retrieveUsersByCountry (String country)
	{
		return createQuery().retrieveUsersByCountry(country);
	}

	public UserSet retrieveUsersByZipCode (String zip_code)
	{
		return createQuery().retrieveUsersByZipCode(zip_code);
	}

	public UserSet retrieveUsersByEmployer (String employer)
	{
		return createQuery().retrieveUsersByEmployer(employer);
	}

	public UserSet retrieveUsersByDayPhone (String day_phone)
	{
		return createQuery().retrieveUsersByDayPhone(day_phone);
	}

	public UserSet retrieveUsersByNightPhone (String night_phone)
	{
		return createQuery().retrieveUsersByNightPhone(night_phone);
	}

	public UserSet retrieveUsersByFax (String fax)
	{
		return createQuery().retrieveUsersByFax(fax);
	}

	public UserSet retrieveUsersByFirstName (String first_name)
	{
		return createQuery().retrieveUsersByFirstName(first_name);
	}

	public UserSet retrieveUsersByMidName (String middle_name)
	{
		return createQuery().retrieveUsersByMidName(middle_name);
	}

	public UserSet retrieveUsersByLastName (String last_name)
	{
		return createQuery().retrieveUsersByLastName(last_name);
	}

	public UserSet retrieveUsersByEMail (String email_address)
	{
		return createQuery().retrieveUsersByEMail(email_address);
	}

	public UserSet retrieveUsersByPrimaryGroup (int primaryGroup)
	{
		return createQuery().retrieveUsersByPrimaryGroup(primaryGroup);
	}

	public UserSet retrieveUsersByOwnerID (int owner)
	{
		return createQuery().retrieveUsersByOwnerID(owner);
	}

	public UserSet retrieveUsersByCreatedDate (Date date)
	{
		return createQuery().retrieveUsersByCreatedDate(date);
	}
	
	public UserSet retrieveUsersByMultipleFields(String field_value)
	{
		return createQuery().retrieveUsersByMultipleFields(field_value);
	}

	public User getGuestUser()
	{
		DataSourceUser user = null;
		
		try {
			user = new DataSourceUser(getUserManager().getGuestUser(), this);
		}
		catch (EntityPersistenceException e) {
			LOG.error("Was not able to get guset user.", e);
		}		
		
		return user;
	}
	
	public User getDefaultUser()
	{
		throw new NotImplementedException();
	}

	/**
	 * Returns an MD5 hashed representation of the given string.
	 * @param clear_string The unencrypted text to be hashed
	 * @return String	MD5 hashed representation of the given string
	 **/	
	public String encrypt(String clear_string)
	{
		return StringUtils.getMD5(clear_string);
	}

	/**
	 * Decrypts an encrypted string in order to retrieve the original text string.
	 * <b>NOTE: Current usermanager always returns NULL because the implementation uses MD5 hashing, 
	 * which is not reversible.</b>
	 * @param encrypted_string The encrypted text to be decrypted
	 * @return String The original text string
	 **/	
	public String decrypt(String encrypted_string)
	{
		return null;
	}

	public void cleanUpAfterDeletedUser(User userBeingDeleted) {}
	
	public void cleanUpAfterDeletedUser(int user_id) {}
	
	public void cleanUpAfterDeletedGroup(int groupID) {}

	/**
	 * Not implemented by this user manager.
	 **/	
	public User getDefaultPreviewUser()
	{
		throw new NotImplementedException();
	}

	/**
	 * @see com.ixrotia.users.UserManager#getGuestPreviewUser()
	 */
	public User getGuestPreviewUser() {
		throw new NotImplementedException();
	}

	/**
	 * Authenticates a user in the data store with the given username and password
	 * @param username The user's login name
	 * @param password The user's password
	 * @param domain	The user's domain
	 * @return boolean	True if credentials are authenticated, false otherwise
	 */	
	public boolean authenticate(String username, String password, String domain)
	{
		throw new NotImplementedException();
	}
	
	public boolean validatePassword(User user, String password)
	{
		throw new NotImplementedException();
	}

	public boolean validateDomainPassword(User user, String password, String domain)
	{
		throw new NotImplementedException();
	}
	
	protected com.ixrotia.user.UserManager getUserManager() {
		if (userManager == null) {
			userManager = com.ixrotia.user.UserManager.getInstance();
		}
		return userManager;
	}
	
	/**
	 * Finds the entity property mapping for the given entity type and 
	 * legacy entity property ID
	 * 
	 * @param legacyPropertyID legacy property ID
	 * @param entityType entity type
	 * @return entity property ID
	 */
	String getPropertyID(String legacyPropertyID, EntityType entityType) {
		String legacyFieldName = getLegacyFieldName(legacyPropertyID);
		DataSourceConfig dsConfig = getDataSourceConfigForEntityType(entityType);
		return getPropertyMappingForLegacyProperty(dsConfig, entityType, legacyFieldName);
	}

	/**
	 * Maps a legacy property ID to its column name in the legacy schema map,
	 * falling back to the property ID itself.
	 */
	private String getLegacyFieldName(String legacyPropertyID) {
		if (legacySchemaMap == null) {
			return legacyPropertyID;
		}
		
		String legacyFieldName = legacySchemaMap.getColumnName(legacyPropertyID);
		if (legacyFieldName == null) {
			legacyFieldName = legacyPropertyID;
		}
		return legacyFieldName;
	}

	public static DataSourceConfig getDataSourceConfigForEntityType (EntityType entityType) 
	{
		String entityTypeID = entityType.getID();

		DataSourceEntityManager entityManager = (DataSourceEntityManager) EntityManager.getEntityManager(entityTypeID);
		DataSource ds = entityManager.getDataSource(entityType);
		
		return ds.getDataSourceConfig();
	}

	/**
	 * Looks up the property ID mapped to the given data field name, searching the
	 * primary and then the secondary schema mappings of composite schemas.
	 */
	public static String getPropertyMappingForLegacyProperty(DataSourceConfig dsConfig, EntityType entityType, String legacyFieldName) {
		String propertyMapping = null;
		EntityTypeSchema etSchema = getEntityTypeSchema(dsConfig, entityType);
		if (etSchema instanceof PrimitiveEntityTypeSchema) {
			return getPropertyMapping((PrimitiveEntityTypeSchema) etSchema, legacyFieldName);
		}
		else {
			CompositeEntityTypeSchema cetSchema = (CompositeEntityTypeSchema) etSchema;
			PrimarySchemaMapping psm = cetSchema.getPrimarySchemaMapping();
			dsConfig = psm.getDataSource().getDataSourceConfig();
			propertyMapping = getPropertyMappingForLegacyProperty(dsConfig, entityType, legacyFieldName);
			if (propertyMapping == null) {
				Set secondarySchemaMappings = cetSchema.getSecondarySchemaMappings();
				for (Iterator iter = secondarySchemaMappings.iterator(); iter.hasNext();) {
					SecondarySchemaMapping ssm = (SecondarySchemaMapping) iter.next();	
					dsConfig = ssm.getDataSource().getDataSourceConfig();
					propertyMapping = getPropertyMappingForLegacyProperty(dsConfig, entityType, legacyFieldName);
					if (propertyMapping != null) {
						break;
					}
				}
			}
			else {
				return propertyMapping;
			}
		}
		return propertyMapping;
	}

	/**
	 * Returns the schema in the given config for the given entity type, or null if none.
	 */
	private static EntityTypeSchema getEntityTypeSchema(DataSourceConfig dsConfig, EntityType entityType) {
		Set schemas = dsConfig.getEntityTypeSchemas();
			
		for (Iterator iter = schemas.iterator(); iter.hasNext();) {
			EntityTypeSchema etSchema = (EntityTypeSchema) iter.next();
			if (etSchema.getEntityTypeID().equals(entityType.getID())) {
				return etSchema;
			}
		}
		return null;
	}

	/**
	 * Returns the property ID mapped to the given data field name, or null if none.
	 */
	private static String getPropertyMapping(PrimitiveEntityTypeSchema petSchema, String legacyFieldName) {
		
		PrimitiveSchemaMapping schemaMapping = petSchema.getPrimitiveSchemaMapping();
		Set propertyMappings = schemaMapping.getPropertyMappings();
		
		for (Iterator piter = propertyMappings.iterator(); piter.hasNext();) {
			PropertyMapping propertyMapping = (PropertyMapping)piter.next();
			if (propertyMapping.getDataFieldName().equals(legacyFieldName)) {
				return propertyMapping.getPropertyID();
			}
		}
		LOG.debug("NULL property id [" + legacyFieldName + "].");
		
		return null;
	}
	/**
	 * Loads the legacy schema mapping file named by the system property
	 * usermanager.default.type.legacy.schema_mapping from the config directory
	 * of the portal install directory.
	 */
	private void initLegacySchemaMap() {
		if (legacySchemaMap == null) {
			String legacyMappingFile = System.getProperty("usermanager.default.type.legacy.schema_mapping");
			if (legacyMappingFile != null) {
				StringBuffer fileName = new StringBuffer();
				fileName.append(System.getProperty("com.garderen.portal.installdir.path"));
				fileName.append(System.getProperty("file.separator"));
				fileName.append("config");
				fileName.append(System.getProperty("file.separator"));
				fileName.append(legacyMappingFile);
				
				String fileNameStr = fileName.toString();
				try {
					legacySchemaMap = new SQLSchemaMap(fileNameStr);
				}
				catch (IOException e) {
					LOG.debug("DataSourceUserManager: Could not load legacy user schema mapping file " + fileNameStr);
				}
			}						
		}
	}
}
