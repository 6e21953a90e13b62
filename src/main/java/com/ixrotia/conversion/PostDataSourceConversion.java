/*
 * Adds entity-type and uid columns to the user, group, membership and relationship tables of a SQL
 * user store, then fills them from existing data as one Upgradable step. The constructor reads the
 * install directory, builds the config path and loads four SQL schema maps. The physical table and
 * column names in those maps are what the SQL builders below read. upgrade runs convertTables,
 * then the entity-type updates, the uid updates and fixGuestUser, and each of the three update
 * stages runs only after the one before it returned true. Each update opens and closes its own
 * connection, taken from a cached pool in config-tool mode or from UpgradeUtils otherwise. When
 * properties.txt selects full LDAP mode, system-group membership uids come from per-user directory
 * searches through the inner ContextPool.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Props;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.jndi.ContextFactory;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDISchemaMap;
import com.ixrotia.users.sqlusermanager.SQLSchemaMap;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * An instance carries the loaded names and mode flags from its constructor to upgrade.
 * setConfigToolMode, if used, has to be called before upgrade, because getDBConnection reads
 * configToolMode on each connection request.
 */
public class PostDataSourceConversion implements Upgradable {

	/**
	 * The system group tables use these fixed names rather than names from a schema map, so their
	 * SQL does not change with the XML configuration.
	 */
	private static final String SYSTEM_USER_GROUPS_TABLE = "SystemUserGroups";
	private static final String SYSTEM_USER_GROUP_ID_COLUMN = "id";
	private static final String SYSTEM_USER_GROUP_UID_COLUMN = "unique_id";
	private static final String SYSTEM_USER_GROUP_ENTITY_TYPE_COLUMN = "entity_type";
	/**
	 * Key looked up in the system settings by getAdminSystemGroupID; its value is pasted into the
	 * system-group UPDATE statements as the admin group's id.
	 */
	private static final String ADMIN_SYSTEM_USER_GROUP_ID_KEY = "ADMIN_SYSTEM_USER_GROUP_ID_KEY";
	
	
	/**
	 * Fixed names of the system membership table and its columns. The *_uid columns are created by
	 * convertSystemGroupMembershipTable and filled using the matching *_id columns.
	 */
	private static final String SYSTEM_USER_GROUP_MEMBERSHIP_TABLE = "SystemUserGroupMembership";
	private static final String SYSTEM_USER_GROUP_MEMBERSHIP_USER_ID_COLUMN = "user_id";
	private static final String SYSTEM_USER_GROUP_MEMBERSHIP_USER_UID_COLUMN = "user_uid";
	private static final String SYSTEM_USER_GROUP_MEMBERSHIP_GROUP_ID_COLUMN = "group_id";
	private static final String SYSTEM_USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN = "group_uid";
	
	
	/**
	 * Fixed names of the system group relationship table. child_uid and parent_uid are added by
	 * convertSystemGroupRelationshipTable and filled by copying unique_id from SystemUserGroups.
	 */
	private static final String SYSTEM_USER_GROUP_RELATIONSHIP_TABLE = "SystemUserGroupRelationship";
	private static final String SYSTEM_USER_GROUP_RELATIONSHIP_PARENT_ID_COLUMN = "parent_id";
	private static final String SYSTEM_USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN = "parent_uid";
	private static final String SYSTEM_USER_GROUP_RELATIONSHIP_CHILD_ID_COLUMN = "child_id";
	private static final String SYSTEM_USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN = "child_uid";
	
	/**
	 * Names of the new columns added to the schema-mapped tables. They are literals, so the added
	 * columns carry these names even when the schema maps rename the existing columns.
	 */
	private static final String USERS_ENTITY_TYPE_COLUMN = "entity_type";
	private static final String USER_GROUP_MEMBERSHIP_USER_UID_COLUMN = "user_uid";
	private static final String USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN = "group_uid";
	private static final String USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN = "child_uid";
	private static final String USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN = "parent_uid";
	
	/**
	 * Values of the mapped usertype column that initializeEntityTypeColumnForUsers translates. 0
	 * and 1 both become epi:user.standard and 4 becomes epi:user.guest; rows with other values
	 * keep whatever entity_type they had.
	 */
	private static final int USERTYPE_STANDARD = 0;
    private static final int USERTYPE_ADMIN = 1;
    private static final int USERTYPE_GUEST = 4;
    
    /**
     * Filter operators understood by getStatementForUsersByField. That method sets its local
     * operator to EQUALS_OPERATOR, so its equals branches shape the filters built in this class.
     */
    protected static final String EQUALS_OPERATOR = "="; // Equals
    protected static final String DOES_NOT_EQUAL_OPERATOR = "<>"; // Not Equal
    protected static final String LIKE_OPERATOR = "=*"; // Like
    protected static final String START_WITH_OPERATOR = "start_with"; // Starts with
    protected static final String BEFORE_OPERATOR = "<="; // Before
    protected static final String AFTER_OPERATOR = ">="; // After

    protected static final String GREATER_THAN_OPERATOR = ">="; // Greater than or equal
    protected static final String LESS_THAN_OPERATOR = "<="; // Less than or equal



    // From schema map
    private String tableNameForUsers;
    /**
     * Physical names read from the schema maps in the constructor. If a map fails to load, the
     * fields belonging to it and to the maps after it remain null, and schemaMapsLoaded stays
     * false so upgrade does not build SQL from them.
     */
    private String userTypeColumnNameForUsers;
    private String tableNameForGroups;
    private String UIDColumnNameForGroups;
    private String IDColumnNameForGroups;
    private String tableNameForUserGroupMembership;
    private String userIDColumnNameForUserGroupMembership;
    private String groupIDColumnNameForUserGroupMembership;
    private String UIDColumnNameForUsers;
    private String IDColumnNameForUsers;
    private String usernameColumnForUsers;
    private String firstnameColumnForUsers;
    private String lastnameColumnForUsers;
    private String tableNameForGroupRelationship;
    private String childIDColumnNameForGroupRelationship;
    private String parentIDColumnNameForUserGroupRelationship;
    
    /**
     * Chooses the connection source in getDBConnection: true uses a pool cached in connectionPool,
     * false asks UpgradeUtils for a connection on every call.
     */
    boolean configToolMode = false;
    /**
     * initNeedsConversion sets this to true in the constructor and setConfigToolMode(true) sets it
     * again. When it is false, upgrade returns true without touching the database.
     */
    private boolean needsConversion = true;
    /**
     * Becomes true only once the fourth schema map has loaded; while it is false, upgrade returns
     * false without running any SQL.
     */
    private boolean schemaMapsLoaded = false;
    /**
     * Set by getAdminSystemGroupID when the settings lookup throws, and never cleared. A single
     * failed lookup therefore also stops later calls of initializeEntityTypeColumnForSystemGroups.
     */
    private boolean adminSystemGroupLookupFailed = false;
    
    /**
     * True when properties.txt sets usermanager.default.type.legacy.ldap_mode to exactly full. It
     * switches the user uid source for system group membership to the directory.
     */
    private boolean fullMode = false;
    /**
     * Config directory with a trailing separator, for example /opt/portal/config/ when the install
     * dir is /opt/portal and the separator is /. It is static and rewritten by each constructor
     * call. The map loaders and getLDAPUserSchemaMap append a file name straight to it, so the
     * static LDAP helpers find their file only after an instance exists.
     */
    private static String configPath;
    
    /**
     * Pool resolved on the first connection request in config-tool mode and reused for the life of
     * the instance.
     */
    private ConnectionPool connectionPool;


	
	/**
	 * The config path must be set before the map loaders run, because three of them read it. Each
	 * early return leaves schemaMapsLoaded false, which upgrade turns into a failure result
	 * instead of running SQL with null table names.
	 */
	public PostDataSourceConversion() {
		//get the config_path
    	String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
        String fileSeparator = System.getProperty("file.separator");
        configPath = new StringBuffer().append(installDirPath).append(fileSeparator).append("config").append(fileSeparator).toString();
        
        initNeedsConversion();
        initLdapMode();
        
        if (needsConversion) {
        	//initialization
        
	        //The Users Schema Map
	        SQLSchemaMap map = getUsersSchemaMap();
	        if (map == null) return;
	        this.tableNameForUsers = map.getTableName();
	        // The map is queried by logical keys such as usertype and unique_id; the physical
	        // column names it returns are what the SQL builders insert into statements.
	        this.userTypeColumnNameForUsers = map.getColumnName("usertype");
			this.UIDColumnNameForUsers = map.getColumnName("unique_id");
			this.IDColumnNameForUsers = map.getColumnName("user_id");
			this.usernameColumnForUsers = map.getColumnName("user_name");
			this.firstnameColumnForUsers = map.getColumnName("first_name");
			this.lastnameColumnForUsers = map.getColumnName("last_name");
	
			//The Groups Schema Map
			map = getUserGroupsSchemaMap();
			if (map == null) return;
			this.tableNameForGroups = map.getTableName();
			this.UIDColumnNameForGroups = map.getColumnName("unique_id");
			this.IDColumnNameForGroups = map.getColumnName("id");
	
			//The User Group Membership Map
			map = getUserGroupMembershipSchemaMap();
			if (map == null) return;
			this.tableNameForUserGroupMembership = map.getTableName();
			this.userIDColumnNameForUserGroupMembership = map.getColumnName("user_id");
			this.groupIDColumnNameForUserGroupMembership = map.getColumnName("group_id");
	
			//The Group Relationship Map
			map = getGroupRelationshipSchemaMap();
			if (map == null) return;
			// The flag is raised as soon as the fourth map is present, just before its two column
			// names are read.
			this.schemaMapsLoaded = true;
			this.tableNameForGroupRelationship = map.getTableName();
			this.childIDColumnNameForGroupRelationship = map.getColumnName("child_id");
			this.parentIDColumnNameForUserGroupRelationship =  map.getColumnName("parent_id");        
        }
   }

	
	/**
	 * Turning the mode on also forces needsConversion to true. Turning it off changes only the
	 * connection source and leaves needsConversion as it was.
	 */
	public void setConfigToolMode(boolean mode) {
		configToolMode = mode;
		if ( configToolMode )
			needsConversion = true;
	}
	
	/* (non-Javadoc)
	 * @see com.ixrotia.sql.schema.conversions.Upgradable#upgrade(java.lang.String, java.lang.String)
	 */
	public boolean upgrade (String toVersion, String fromVersion) {
		// The version arguments are not used; whether the conversion runs depends on
		// needsConversion and on the schema maps having loaded.
		if ( !needsConversion )
			return true;
		// No table or column names are available when a schema map failed to load, so the upgrade
		// stops here.
		if ( !schemaMapsLoaded ) {
			logInfo("[PostDataSourceConversion] FAILED to upgrade UserManager to DataSources");
			return false;
		}
		logInfo("[PostDataSourceConversion] Starting PostDataSourceConversion....");
		// convertTables returns nothing and logs its own errors, so the updates run even if a
		// column could not be added. An UPDATE naming a missing column then throws SQLException,
		// and that step returns false.
		convertTables();
		// Columns have to exist before they are filled, which is why this chain follows
		// convertTables. Each later stage is skipped once a stage has returned false.
		boolean valueToReturn = initializeEntityTypeColumns();
		if ( valueToReturn ) {
			valueToReturn = initializeRelationshipUIDColumns();
		} 
		if ( valueToReturn ) {
			valueToReturn = fixGuestUser();
		}
		if ( valueToReturn )
			logInfo("[PostDataSourceConversion] SUCCESSFULLY upgraded UserManager to Datasources");
		else
			logInfo("[PostDataSourceConversion] FAILED to upgrade UserManager to DataSources");
		
		return valueToReturn;
	}
	
	
	/**
	 * Parameters are accepted and ignored; nothing in this step can be configured through this
	 * method.
	 */
	public void setParameter (String name, String value) {
	}

	
	
	/**
	 * System groups are processed only after the users update succeeded.
	 */
	private boolean initializeEntityTypeColumns() {
		boolean ret = false;
		
		ret = initializeEntityTypeColumnForUsers();
		if ( ret ) 
			ret = initializeEntityTypeColumnForSystemGroups();
				
		return ret;
	}
	
	
	/**
	 * One prepared statement is executed three times. JDBC keeps a bound parameter until it is
	 * replaced, so the second execution reuses epi:user.standard at index 1 and changes only the
	 * usertype. The guest value must therefore be bound after the admin execution.
	 */
	private boolean initializeEntityTypeColumnForUsers() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForUserType();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
	
			// Rows with usertype 0 get epi:user.standard.
			statement.setString(1,"epi:user.standard");
			statement.setInt(2, USERTYPE_STANDARD);
			statement.executeUpdate();
	
		    // Index 1 still holds epi:user.standard, so rows with usertype 1 also become standard
		    // users.
		    statement.setInt(2, USERTYPE_ADMIN);           
		    statement.executeUpdate();

		    // Both parameters change for the guest rows with usertype 4.
		    statement.setString(1,"epi:user.guest");
		    statement.setInt(2, USERTYPE_GUEST);
		    statement.executeUpdate();
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeEntityTypeColumnForUsers", e );
	    } finally {
	    	closeStatement( statement );
	        // db_connection is null when getOpenDBConnection threw before the assignment, so the
	        // close is guarded; closeStatement handles a null statement itself.
	        if (db_connection != null) closeDBConnection(db_connection);
	        
	    }
	    return ret;
	}
	
	
	/**
	 * Builds an UPDATE with two placeholders: the first takes the entity type text and the second
	 * takes the numeric usertype. For a users table named users with usertype column utype, the
	 * text is UPDATE users SET entity_type = ?  WHERE utype = ?.
	 */
	private String getStatementForUserType(){
		StringBuffer sqlBuffer = new StringBuffer();
	
		sqlBuffer.append("UPDATE ");
	    sqlBuffer.append(this.tableNameForUsers);
	    sqlBuffer.append(" SET ");
	    sqlBuffer.append(USERS_ENTITY_TYPE_COLUMN);
	    sqlBuffer.append(" = ? ");
	    sqlBuffer.append(" WHERE ");
	    sqlBuffer.append(this.userTypeColumnNameForUsers);
	    sqlBuffer.append(" = ? ");
	    
		String ret = sqlBuffer.toString();
	    logDebug( "PostDataSourceConversion.getStatementForUsrType: " + ret) ;
	    return ret;
	}
	

	private boolean initializeEntityTypeColumnForSystemGroups() {
		// A failed settings lookup stops the step. An id that is only unset means that no admin
		// system group has been made yet, as on a new install without system groups.
		if ( getAdminSystemGroupID() == null && adminSystemGroupLookupFailed )
			return false;
		// Standard groups are set first, because their statement matches every row whose id
		// differs from the admin id; the admin row is then set separately. Each statement builder
		// calls getAdminSystemGroupID again, so the settings are read once per statement.
		boolean ret = initializeEntityTypeColumnForSystemStandardGroups();
		if ( ret ) 
			ret = initializeEntityTypeColumnForSystemAdminGroups();
		
		return ret;
		
	}
	
	/**
	 * Sets epi:usergroup.system.standard on system groups whose id differs from the admin group
	 * id.
	 */
	private boolean initializeEntityTypeColumnForSystemStandardGroups() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForStandardSystemGroup();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
	
			statement.setString(1,"epi:usergroup.system.standard");
			statement.executeUpdate();
	
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeEntityTypeColumnForSystemStandardGroups", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	        
	    }
	    return ret;
	}
	
	
	/**
	 * Sets epi:usergroup.system.admin on rows whose id equals the admin group id.
	 */
	private boolean initializeEntityTypeColumnForSystemAdminGroups() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForAdminSystemGroup();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
	
			statement.setString(1,"epi:usergroup.system.admin");
			statement.executeUpdate();
	
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeEntityTypeColumnForSystemAdminGroups", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	        
	    }
	    return ret;
	}
		
	/**
	 * With an admin id of 7 the text is UPDATE SystemUserGroups SET entity_type = ?  WHERE id <>
	 * 7; the one placeholder receives the entity type.
	 */
	private String getStatementForStandardSystemGroup(){
		StringBuffer sqlBuffer = new StringBuffer();
	
		sqlBuffer.append("UPDATE ");
	    sqlBuffer.append(SYSTEM_USER_GROUPS_TABLE);
	    sqlBuffer.append(" SET ");
	    sqlBuffer.append(SYSTEM_USER_GROUP_ENTITY_TYPE_COLUMN);
	    sqlBuffer.append(" = ? ");
	    sqlBuffer.append(" WHERE ");
	    sqlBuffer.append( SYSTEM_USER_GROUP_ID_COLUMN);
	    sqlBuffer.append(" <> ");
	    // The admin id is appended as SQL text without quotes. A failed settings lookup stops the
	    // step before this; an unset id is written as the text "null", which matches no row.
	    sqlBuffer.append( getAdminSystemGroupID()); 
	    
		return sqlBuffer.toString();
	}
		
	/**
	 * Same shape with = instead of <>, for example UPDATE SystemUserGroups SET entity_type = ?
	 * WHERE id = 7.
	 */
	private String getStatementForAdminSystemGroup(){
		StringBuffer sqlBuffer = new StringBuffer();
	
		sqlBuffer.append("UPDATE ");
	    sqlBuffer.append(SYSTEM_USER_GROUPS_TABLE);
	    sqlBuffer.append(" SET ");
	    sqlBuffer.append(SYSTEM_USER_GROUP_ENTITY_TYPE_COLUMN);
	    sqlBuffer.append(" = ? ");
	    sqlBuffer.append(" WHERE ");
	    sqlBuffer.append( SYSTEM_USER_GROUP_ID_COLUMN);
	    sqlBuffer.append(" = ");
	    sqlBuffer.append( getAdminSystemGroupID());
		return sqlBuffer.toString();
	}
	
	/**
	 * Reads the admin group id from the system settings on every call. It returns null both when
	 * the key is unset and when the lookup throws; only the second case sets
	 * adminSystemGroupLookupFailed, which is how callers tell the two apart.
	 */
	private String getAdminSystemGroupID() {
		String id = null;
		try {
			Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
			id = systemSettings.getSetting(ADMIN_SYSTEM_USER_GROUP_ID_KEY);
		} catch ( SettingsException e) {
			logError("PostDataSourceConversion: error getting admin group id: ", e);
			adminSystemGroupLookupFailed = true;
		}
		
		return id;
	}
	
	
	/**
	 * The schema-mapped tables are filled before the system tables, and a failure in the
	 * schema-mapped set skips the system set.
	 */
	private boolean initializeRelationshipUIDColumns() {
		boolean ret = initializeRelationshipUIDColumnsForStandardGroups();
		if ( ret )
			ret = initializeRelationshipUIDColumnsForSystemGroups();
		
		return ret;
	}
	
	/**
	 * Four UPDATEs, each on its own connection. A failed one stops the rest, and this code does
	 * not undo the ones that already ran.
	 */
	private boolean initializeRelationshipUIDColumnsForStandardGroups() {
		boolean ret = initializeUserUIDColumnsForStandardGroupMembership();
		if ( ret )
			ret = initializeGroupUIDColumnsForStandardGroupMembership();
		if ( ret )
			ret = initializeChildUIDColumnsForStandardGroupRelationships();
		if ( ret )
			ret = initializeParentUIDColumnsForStandardGroupRelationships();
		
		return ret;
		
	}
	
	/**
	 * Copies each membership row's user uid from the users table, using the statement from
	 * getStatementForUserStandardGroupMembership.
	 */
	private boolean initializeUserUIDColumnsForStandardGroupMembership() {
	
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForUserStandardGroupMembership();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
	
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeUIDColumnsForStandardGroupMembership", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	        
	    }
	    return ret;
	}
	
	
	private boolean initializeGroupUIDColumnsForStandardGroupMembership() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForGroupStandardGroupMembership();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeUIDColumnsForStandardGroupMembership", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	    }
	    return ret;
		
	}
	
	
	private boolean initializeChildUIDColumnsForStandardGroupRelationships() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForChildStandardGroupRelationship();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
	
			statement.executeUpdate();
	
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeChildUIDColumnsForStandardGroupRelationships", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	        
	    }
	    return ret;
	}
	
	
	private boolean initializeParentUIDColumnsForStandardGroupRelationships() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForParentStandardGroupRelationship();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeParentUIDColumnsForStandardGroupRelationships", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	    }
	    return ret;
	
	}
	
	/**
	 * For a membership table mem with user id column muid, and a users table usr with id column
	 * uidcol and uid column uuid, the text is UPDATE mem SET user_uid = (select uuid from usr
	 * WHERE usr.uidcol = mem.muid) WHERE muid = muid. The subquery is evaluated per row and yields
	 * null when no user matches. The outer condition compares the column with itself, which holds
	 * for rows whose user id is not null.
	 */
	private String getStatementForUserStandardGroupMembership() {
		StringBuffer sqlBuffer = new StringBuffer();
		
		sqlBuffer.append("UPDATE ");
	    sqlBuffer.append(this.tableNameForUserGroupMembership);
	    sqlBuffer.append(" SET ");
	    sqlBuffer.append(USER_GROUP_MEMBERSHIP_USER_UID_COLUMN);
	    sqlBuffer.append(" = (select ");
	    sqlBuffer.append(this.UIDColumnNameForUsers);
	    sqlBuffer.append(" from ");
	    sqlBuffer.append(this.tableNameForUsers);
	    sqlBuffer.append(" WHERE ");
	    sqlBuffer.append(this.tableNameForUsers).append(".").append(this.IDColumnNameForUsers);
	    sqlBuffer.append(" = ");
	    sqlBuffer.append(this.tableNameForUserGroupMembership).append(".").append(this.userIDColumnNameForUserGroupMembership);
	    sqlBuffer.append(") WHERE ");
	    sqlBuffer.append(this.userIDColumnNameForUserGroupMembership);
	    sqlBuffer.append(" = ");
	    sqlBuffer.append(this.userIDColumnNameForUserGroupMembership);
	    
		String ret = sqlBuffer.toString();
		
		return ret;
	}
	
	
	/**
	 * Same pattern for the group side: group_uid is set from the groups table's uid column where
	 * the group's id equals the membership row's group id.
	 */
	private String getStatementForGroupStandardGroupMembership() {
	
		StringBuffer sqlBuffer = new StringBuffer();
			
		sqlBuffer.append("UPDATE ");
		sqlBuffer.append( tableNameForUserGroupMembership);
		sqlBuffer.append(" SET ");
		sqlBuffer.append( USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN);
		sqlBuffer.append(" = (select ");
		sqlBuffer.append(this.UIDColumnNameForGroups);
		sqlBuffer.append(" from ");
		sqlBuffer.append(tableNameForGroups);
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append(tableNameForGroups).append(".").append( IDColumnNameForGroups);
		sqlBuffer.append(" = ");
		sqlBuffer.append(tableNameForUserGroupMembership).append(".").append(groupIDColumnNameForUserGroupMembership);
		sqlBuffer.append(") WHERE ");
		sqlBuffer.append(groupIDColumnNameForUserGroupMembership);
		sqlBuffer.append(" = ");
		sqlBuffer.append(groupIDColumnNameForUserGroupMembership);
		    
		String ret = sqlBuffer.toString();
		
		return ret;
	}
	
	
	/**
	 * Fills child_uid in the group relationship table with the uid of the group whose id equals
	 * the row's child id. The outer WHERE again compares the child id column with itself.
	 */
	private String getStatementForChildStandardGroupRelationship() {
	
		StringBuffer sqlBuffer = new StringBuffer();
			
		sqlBuffer.append("UPDATE ");
		sqlBuffer.append(tableNameForGroupRelationship);
		sqlBuffer.append(" SET ");
		sqlBuffer.append( USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN);
		sqlBuffer.append(" = (select ");
		sqlBuffer.append( this.UIDColumnNameForGroups);
		sqlBuffer.append(" from ");
		sqlBuffer.append(tableNameForGroups);
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append( tableNameForGroups).append(".").append(IDColumnNameForGroups);
		sqlBuffer.append(" = ");
		sqlBuffer.append( tableNameForGroupRelationship).append(".").append( childIDColumnNameForGroupRelationship);
		sqlBuffer.append(") WHERE ");
		sqlBuffer.append( childIDColumnNameForGroupRelationship);
		sqlBuffer.append(" = ");
		sqlBuffer.append( childIDColumnNameForGroupRelationship);
		    
		String ret = sqlBuffer.toString();
		
		return ret;	
	}
	
	
	/**
	 * Mirror of the child statement for parent_uid, joining on the parent id column.
	 */
	private String getStatementForParentStandardGroupRelationship() {
		StringBuffer sqlBuffer = new StringBuffer();
			
		sqlBuffer.append("UPDATE ");
		sqlBuffer.append( tableNameForGroupRelationship);
		sqlBuffer.append(" SET ");
		sqlBuffer.append( USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN);
		sqlBuffer.append(" = (select ");
		sqlBuffer.append(this.UIDColumnNameForGroups);
		sqlBuffer.append(" from ");
		sqlBuffer.append( tableNameForGroups);
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append(tableNameForGroups).append(".").append(IDColumnNameForGroups);
		sqlBuffer.append(" = ");
		sqlBuffer.append(tableNameForGroupRelationship).append(".").append(this.parentIDColumnNameForUserGroupRelationship);
		sqlBuffer.append(") WHERE ");
		sqlBuffer.append( parentIDColumnNameForUserGroupRelationship);
		sqlBuffer.append(" = ");
		sqlBuffer.append( parentIDColumnNameForUserGroupRelationship);
		    
		String ret = sqlBuffer.toString();
			
		return ret;	
		
	}
	
	
	/**
	 * Same four steps as for the schema-mapped groups, run against the fixed SystemUserGroup
	 * tables.
	 */
	private boolean initializeRelationshipUIDColumnsForSystemGroups() {
		boolean ret = initializeUserUIDColumnsForSystemGroupMembership();
		if ( ret )
			ret = initializeGroupUIDColumnsForSystemGroupMembership();
		if ( ret )
			ret = initializeChildUIDColumnsForSystemGroupRelationship();
		if ( ret )
			ret = initializeParentUIDColumnsForSystemGroupRelationship();
		
		return ret;
	}
	
	/**
	 * Outside full mode, one UPDATE copies user uids from the users table. In full mode every
	 * membership row is read and its user's uid is fetched from the directory. In that mode ret
	 * reflects only the read loop: SQL and naming errors in single lookups or updates are logged
	 * and do not make the step return false.
	 */
	private boolean initializeUserUIDColumnsForSystemGroupMembership() {
		boolean ret = false;
		if ( !fullMode ) {
			PreparedStatement statement = null;
			Connection db_connection = null;
		    try {
			    String sql = getStatementForUserSystemGroupMembership();
			    db_connection = getOpenDBConnection();
			    statement = db_connection.prepareStatement(sql);
				statement.executeUpdate();
			    ret = true;
		    } catch ( SQLException e ) {
		        logError("PostDataSourceConversion: initializeUserUIDColumnsForSystemGroupMembership", e );
		    } finally {
		    	closeStatement( statement );
		        if (db_connection != null) closeDBConnection(db_connection);
			}
		} else {
			// In full LDAP mode the user uids come from the directory, one user at a time
			PreparedStatement statement = null;
			Connection db_connection = null;
		    try {
		    	ResultSet rs = null;
			    // Columns are read by name, so select * works whatever other columns the table
			    // has.
			    String sql = "select * from " + SYSTEM_USER_GROUP_MEMBERSHIP_TABLE;
			    db_connection = getOpenDBConnection();
			    statement = db_connection.prepareStatement(sql);
			    rs = statement.executeQuery();
			    while ( rs.next() ) {
			    	String user_id = rs.getString(SYSTEM_USER_GROUP_MEMBERSHIP_USER_ID_COLUMN );
			    	// user_uid is null when the id is null, when the directory has no matching
			    	// entry, or when the entry lacks the mapped uniqueid attribute; the update
			    	// then writes null.
			    	String user_uid = getUserUIDFromLDAP( user_id );
			    	// The update matches every row with this user id. A user in three system
			    	// groups is therefore looked up and updated three times with the same value.
			    	updateUserSystemGroupMembership(user_id, user_uid);
			    }
			    ret = true;
		    } catch ( SQLException e ) {
		        logError("PostDataSourceConversion: initializeUserUIDColumnsForSystemGroupMembership", e );
		    } finally {
		    	closeStatement( statement );
		        if (db_connection != null) closeDBConnection(db_connection);
		    }
		}

	    return ret;
	}
	
	
	/**
	 * For id 42 this builds UPDATE SystemUserGroupMembership SET user_uid = ? WHERE user_id = 42:
	 * the uid is bound as a parameter and the id is appended as SQL text. It uses its own
	 * connection, separate from the one holding the caller's open result set.
	 */
	private void updateUserSystemGroupMembership(String user_id, String user_uid) {
		StringBuffer sqlBuffer = new StringBuffer();
			
		sqlBuffer.append("UPDATE ");
		sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_TABLE);
		sqlBuffer.append(" SET ");
		sqlBuffer.append( USER_GROUP_MEMBERSHIP_USER_UID_COLUMN);
		sqlBuffer.append(" = ? WHERE ");
		sqlBuffer.append( SYSTEM_USER_GROUP_MEMBERSHIP_USER_ID_COLUMN);
		sqlBuffer.append(" = ");
		sqlBuffer.append( user_id);
			    
		String sql = sqlBuffer.toString();
		
	    PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
			 db_connection = getOpenDBConnection();
			 statement = db_connection.prepareStatement(sql);
			 statement.setString(1, user_uid);
			 statement.executeUpdate();
	    } catch ( SQLException e ) {
	    	logError("PostDataSourceConversion: getUserSystemGroupMembership", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	    }
	    
	}
	
	/**
	 * Sets the username, first name and last name of the row whose uid is epi:user.guest, with one
	 * UPDATE per column on a single connection. A failure stops the remaining updates and makes
	 * the method return false.
	 */
	private boolean fixGuestUser(){
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
		
	    try {
	    	db_connection = getOpenDBConnection();
	    	String sql = getGuestUserStatement(usernameColumnForUsers, "guest user");
	    	statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
			// Each statement is closed before the variable is reassigned, because the finally
			// block only sees the last one.
			closeStatement( statement );
			sql = this.getGuestUserStatement(firstnameColumnForUsers, "Guest");
			statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
			closeStatement( statement );
			sql = this.getGuestUserStatement(lastnameColumnForUsers, "User");
			statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
		    ret = true;
	    } catch ( SQLException e ) {
	    	logError("PostDataSourceConversion: fixGuesUser", e );
	    } finally {
	    	closeStatement( statement );
	        if ( db_connection != null) closeDBConnection(db_connection);
	    }
	    
		return ret;
	}
	

	/**
	 * Builds a literal-valued update, for example UPDATE users SET first_name = 'Guest' WHERE
	 * unique_id = 'epi:user.guest', with the mapped column names. The value is wrapped in single
	 * quotes without escaping; the three callers in fixGuestUser pass constants that contain no
	 * quotes.
	 */
	private String getGuestUserStatement(String column, String value) {
		StringBuffer sqlBuffer = new StringBuffer();
		
		sqlBuffer.append("UPDATE ");
	    sqlBuffer.append(this.tableNameForUsers);
	    sqlBuffer.append(" SET ");
	    sqlBuffer.append(column);
	    sqlBuffer.append(" = ");
	    sqlBuffer.append("'");
	    sqlBuffer.append(value);		    
	    sqlBuffer.append("'");		    
	    sqlBuffer.append(" WHERE ");
	    sqlBuffer.append(this.UIDColumnNameForUsers);
	    sqlBuffer.append(" = ");
	    sqlBuffer.append("'");
	    sqlBuffer.append("epi:user.guest");
	    sqlBuffer.append("'");

		return sqlBuffer.toString();
	}
	
	
	/**
	 * Opens a new directory context per call and closes it in finally. It finds the entry whose
	 * mapped portaluid attribute equals user_id and returns that entry's mapped uniqueid
	 * attribute. A null id, no entry, no such attribute or a NamingException all give null.
	 */
	private String getUserUIDFromLDAP(String user_id) {
		if (user_id == null) return null;
		String user_uid = null;
	    
		LdapContext context = null;
		try {
			context = getLDAPContext();
			Attributes attrs = getLDAPUser( context, getUserContexts(), user_id);
			if ( attrs != null ) {
	            JNDISchemaMap map = getLDAPUserSchemaMap();
	            Attribute attr = attrs.get(map.getColumnName("uniqueid"));
	            // The return inside try still passes through finally, so the context is closed on
	            // this path too.
	            if ( attr == null ) return user_uid;
	            user_uid = (String)attr.get();	
			}
		} catch ( NamingException e ) {
			logError("PostDataSourceConversion: getUserUIDFromLDAP", e );
		} finally {
			if ( context != null ) {
				try {
					context.close();
				} catch ( NamingException e ) {
					logError("PostDataSourceConversion: getUserUIDFromLDAP", e );
				}
			}
		}
		
		return user_uid;
		
	}
	
	
	 /**
	  * Each call builds a new ContextPool from the pool name in jndi.contextpool, which defaults
	  * to default, and asks it for a new context; null is returned when that fails.
	  * NullPointerException is caught because ContextPool leaves its factory null when the factory
	  * could not be created.
	  */
	 private LdapContext getLDAPContext() {
        LdapContext context = null;
		
		String contextPoolName = System.getProperty( "jndi.contextpool", "default" );
		ContextPool pool = new ContextPool(contextPoolName);
		try {
		    context = pool.getLDAPContext();
	    } catch ( NullPointerException e ) {
	        logError("PostDataSourceConversion: getLDAPContext", e );
	    } catch ( NamingException e) {
	        logError("PostDataSourceConversion: getLDAPContext", e );
	    }
		
	    return context;
	}
	
	/**
	 * Searches the whole subtree under each given base for the user whose mapped portaluid equals
	 * user_id, using the filter from getStatementForUsersByField. It returns the attributes of the
	 * first result only; a NamingException gives null.
	 */
	private static Attributes getLDAPUser(LdapContext context, String[] domains, String user_id) {
	    Attributes attrs = null;
	    try {
	   		NamingEnumeration enumeration = null;		   		
	  		SearchControls controls = new SearchControls();
	        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        
	        String[] tmpDomains;
	       	// When manuallyCheckRealm is true and there is more than one realm context, a single
	       	// empty base name is searched instead of each realm's context.
	       	if (manuallyCheckRealm() && domains.length > 1) {           
	           	tmpDomains = new String[] { "" };
	       	} else {
	           	tmpDomains = domains;
	       	}
			   		
	   		JNDISchemaMap map = getLDAPUserSchemaMap();
	   		String portaluid = map.getColumnName("portaluid");
	   		StringBuffer strBuff = new StringBuffer();
	   		strBuff.append("(&(");
	   		strBuff.append(portaluid);
	   		strBuff.append("=");
	   		strBuff.append(user_id);
	   		strBuff.append(")");
	   		if (JNDIDictionary.getUserSearchFilter() != null) {
	   			strBuff.append("(");
	   			strBuff.append(JNDIDictionary.getUserSearchFilter());
 	   			strBuff.append(")");
	   		}
	   		strBuff.append(")");
		    // Take portaluid mapped to P, the object class attribute mapped to O, a user object
		    // class C, id 42 and no user search filter. Before JNDIDictionary.escape is applied to
		    // P and 42, the query is (&(O=C)(P=42)); a configured filter F turns it into
		    // (&(F)(O=C)(P=42)).
		    String query = getStatementForUsersByField( portaluid, user_id);
		    
		    enumeration = JNDIUtils.search( context, tmpDomains, query, controls);
	   		// Only the first match is used; further matches are not read.
	   		if (enumeration.hasMore()) {
	   		  SearchResult sr = (SearchResult)enumeration.next();
			  attrs = sr.getAttributes();
	   		}	   		 
	    } catch ( NamingException e ) {
	        logError("PostDataSourceConversion: getLDAPUsers", e );    	
	    }
	    return attrs;
	}	
	
	
	/**
	 * Fills group_uid in the system membership table from SystemUserGroups.unique_id.
	 */
	private boolean initializeGroupUIDColumnsForSystemGroupMembership() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForGroupSystemGroupMembership();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeGroupUIDColumnsForSystemGroupMembership", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	    }
	    return ret;
		
	}
	
	
	/**
	 * Fills child_uid in the system relationship table.
	 */
	private boolean initializeChildUIDColumnsForSystemGroupRelationship() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForChildSystemGroupRelationship();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
	
			statement.executeUpdate();
	
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeChildUIDColumnsForSystemGroupRelationship", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	        
	    }
	    return ret;
	}
	
	
	/**
	 * Fills parent_uid in the system relationship table; this is the last step of the uid stage.
	 */
	private boolean initializeParentUIDColumnsForSystemGroupRelationship() {
		boolean ret = false;
		PreparedStatement statement = null;
		Connection db_connection = null;
	    try {
		    String sql = getStatementForParentSystemGroupRelationship();
		    db_connection = getOpenDBConnection();
		    statement = db_connection.prepareStatement(sql);
			statement.executeUpdate();
		    ret = true;
	    } catch ( SQLException e ) {
	        logError("PostDataSourceConversion: initializeGroupUIDColumnsForSystemGroupMembership", e );
	    } finally {
	    	closeStatement( statement );
	        if (db_connection != null) closeDBConnection(db_connection);
	    }
	    return ret;
	
	}
	
	/**
	 * Builds UPDATE SystemUserGroupMembership SET user_uid = (select <uid> from <users> WHERE
	 * <users>.<id> = SystemUserGroupMembership.user_id) WHERE user_id = user_id, with the mapped
	 * users table and columns filled in. This is the statement used outside full mode.
	 */
	private String getStatementForUserSystemGroupMembership() {
		StringBuffer sqlBuffer = new StringBuffer();
		
		sqlBuffer.append("UPDATE ");
	    sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_TABLE);
	    sqlBuffer.append(" SET ");
	    sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_USER_UID_COLUMN);
	    sqlBuffer.append(" = (select ");
	    sqlBuffer.append(this.UIDColumnNameForUsers);
	    sqlBuffer.append(" from ");
	    sqlBuffer.append(this.tableNameForUsers);
	    sqlBuffer.append(" WHERE ");
	    sqlBuffer.append(this.tableNameForUsers).append(".").append(this.IDColumnNameForUsers);
	    sqlBuffer.append(" = ");
	    sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_TABLE).append(".").append(SYSTEM_USER_GROUP_MEMBERSHIP_USER_ID_COLUMN);
	    sqlBuffer.append(") WHERE ");
	    sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_USER_ID_COLUMN);
	    sqlBuffer.append(" = ");
	    sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_USER_ID_COLUMN);
	    
		String ret = sqlBuffer.toString();
		
		return ret;
	}
	
	
	/**
	 * Only fixed names appear here: group_uid gets SystemUserGroups.unique_id where
	 * SystemUserGroups.id equals the row's group_id.
	 */
	private String getStatementForGroupSystemGroupMembership() {
	
		StringBuffer sqlBuffer = new StringBuffer();
			
		sqlBuffer.append("UPDATE ");
		sqlBuffer.append( SYSTEM_USER_GROUP_MEMBERSHIP_TABLE);
		sqlBuffer.append(" SET ");
		sqlBuffer.append( USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN);
		sqlBuffer.append(" = (select ");
		sqlBuffer.append(SYSTEM_USER_GROUP_UID_COLUMN);
		sqlBuffer.append(" from ");
		sqlBuffer.append(SYSTEM_USER_GROUPS_TABLE);
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append(SYSTEM_USER_GROUPS_TABLE).append(".").append( SYSTEM_USER_GROUP_ID_COLUMN);
		sqlBuffer.append(" = ");
		sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_TABLE).append(".").append(SYSTEM_USER_GROUP_MEMBERSHIP_GROUP_ID_COLUMN);
		sqlBuffer.append(") WHERE ");
		sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_GROUP_ID_COLUMN);
		sqlBuffer.append(" = ");
		sqlBuffer.append(SYSTEM_USER_GROUP_MEMBERSHIP_GROUP_ID_COLUMN);
		    
		String ret = sqlBuffer.toString();
		
		return ret;
	}
	
	
	/**
	 * child_uid receives the unique_id of the system group whose id equals the row's child_id.
	 */
	private String getStatementForChildSystemGroupRelationship() {
	
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("UPDATE ");
		sqlBuffer.append(SYSTEM_USER_GROUP_RELATIONSHIP_TABLE);
		sqlBuffer.append(" SET ");
		sqlBuffer.append( USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN);
		sqlBuffer.append(" = (select ");
		sqlBuffer.append(SYSTEM_USER_GROUP_UID_COLUMN);
		sqlBuffer.append(" from ");
		sqlBuffer.append(SYSTEM_USER_GROUPS_TABLE);
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append(SYSTEM_USER_GROUPS_TABLE).append(".").append(SYSTEM_USER_GROUP_ID_COLUMN);
		sqlBuffer.append(" = ");
		sqlBuffer.append(SYSTEM_USER_GROUP_RELATIONSHIP_TABLE).append(".").append(SYSTEM_USER_GROUP_RELATIONSHIP_CHILD_ID_COLUMN);
		sqlBuffer.append(") WHERE ");
		sqlBuffer.append(SYSTEM_USER_GROUP_RELATIONSHIP_CHILD_ID_COLUMN);
		sqlBuffer.append(" = ");
		sqlBuffer.append(SYSTEM_USER_GROUP_RELATIONSHIP_CHILD_ID_COLUMN);
		    
		String ret = sqlBuffer.toString();
		
		return ret;	
	}
	
	
	/**
	 * parent_uid receives the unique_id of the system group whose id equals the row's parent_id.
	 */
	private String getStatementForParentSystemGroupRelationship() {
		StringBuffer sqlBuffer = new StringBuffer();
			
		sqlBuffer.append("UPDATE ");
		sqlBuffer.append( SYSTEM_USER_GROUP_RELATIONSHIP_TABLE);
		sqlBuffer.append(" SET ");
		sqlBuffer.append( USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN);
		sqlBuffer.append(" = (select ");
		sqlBuffer.append(SYSTEM_USER_GROUP_UID_COLUMN);
		sqlBuffer.append(" from ");
		sqlBuffer.append( SYSTEM_USER_GROUPS_TABLE);
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append(SYSTEM_USER_GROUPS_TABLE).append(".").append(SYSTEM_USER_GROUP_ID_COLUMN);
		sqlBuffer.append(" = ");
		sqlBuffer.append(SYSTEM_USER_GROUP_RELATIONSHIP_TABLE).append(".").append(SYSTEM_USER_GROUP_RELATIONSHIP_PARENT_ID_COLUMN);
		sqlBuffer.append(") WHERE ");
		sqlBuffer.append( SYSTEM_USER_GROUP_RELATIONSHIP_PARENT_ID_COLUMN);
		sqlBuffer.append(" = ");
		sqlBuffer.append( SYSTEM_USER_GROUP_RELATIONSHIP_PARENT_ID_COLUMN);
		    
		String ret = sqlBuffer.toString();
			
		return ret;	
		
	}
	
	
	/**
	 * Returns null instead of throwing when no connection can be had. The pool name comes from
	 * sqluser.connectionpool. In config-tool mode it selects the cached pool; otherwise it is
	 * passed to UpgradeUtils.getSpecificConnection on every call.
	 */
	private Connection getDBConnection() {
		String pool = System.getProperty("sqluser.connectionpool", "default" );
		
		if ( configToolMode ) {
			if ( connectionPool == null ) {
		        // The name default in any case, such as DEFAULT, or an empty name selects the
		        // default pool; any other name is looked up by name.
		        if (pool.equalsIgnoreCase("default") || pool.length() == 0)
		            connectionPool = ConnectionPoolManager.getDefaultPool();
		        else
		            connectionPool = ConnectionPoolManager.getPool(pool);
			}
	        try 
	        {
	
	            return connectionPool.getConnection();
	
	        }
	        catch(TimeoutException e)
	        {
		        logError("PostDataSourceConversion: system too busy for connection: ", e );
	            
	        }
	        catch(SQLException e)
	        {
	            logError("PostDataSourceConversion: error getting connection: ", e );
	        }
	        return null;
			
			
		} else {
			try {
	            return UpgradeUtils.getSpecificConnection(pool);
	        } catch (SQLException e) { 
		        logError("PostDataSourceConversion: error getting connection: ", e );
	        	return null;
	        }
		}
	}
	
		
	/**
	 * Turns a null connection into an SQLException, so the update steps treat a missing connection
	 * like any other database failure and return false.
	 */
	private Connection getOpenDBConnection() throws SQLException {
		Connection connection = getDBConnection();
		if (connection == null) throw new SQLException("PostDataSourceConversion: no database connection");
		return connection;
	}

	/**
	 * SQLException from close is logged and swallowed, so a close failure does not change the
	 * result of the step that used the connection.
	 */
	private void closeDBConnection(Connection connection) {
		try { 
			if (connection != null) connection.close();
		} catch ( SQLException e ) {
			logError("PostDataSourceConversion: closeDBConnection", e );
		}
	}
		
	/**
	 * Marks the conversion as needed unconditionally; no database state is inspected here.
	 */
	private void initNeedsConversion() {
		needsConversion = true;
	}
	
	/**
	 * Reads <install dir>/config/properties.txt. The comparison with full is case-sensitive, so
	 * Full, FULL or a missing property all leave fullMode false.
	 */
	private void initLdapMode() {
	    final String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
        final String fileSeparator = System.getProperty("file.separator");
        final String configPath = new StringBuffer().append(installDirPath).append(fileSeparator).append("config").toString();
        File propertiesTxt = new File(configPath, "properties.txt");
        Properties props = Props.getPropertiesFromFile(propertiesTxt);
        String modeProperty = props.getProperty("usermanager.default.type.legacy.ldap_mode");
        if (modeProperty != null && modeProperty.equals("full")) fullMode = true;
	}
	
	/**
	 * Null-safe, and no exception escapes from close: an SQLException is dropped silently and any
	 * other exception is logged.
	 */
	public static void closeStatement(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException ex) {
			} catch (Exception e) {
				logError("Error closing SQL statement.",e);
			}
		}
	}
	
	/**
	 * Builds the users map path itself rather than from the configPath field, giving <install
	 * dir>/config/sql_users.xml; the other loaders reach the same directory through configPath.
	 */
	private SQLSchemaMap getUsersSchemaMap() {
		String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
        String fileSeparator = System.getProperty("file.separator");
        String configPath = new StringBuffer().append(installDirPath).append(fileSeparator).append("config").toString();
        
        String fileName = new StringBuffer().append(configPath).append(fileSeparator).append("sql_users.xml").toString();
        try {
            return new SQLSchemaMap(fileName);
        } catch (IOException e) {
            // A null return makes the constructor stop loading maps.
            logError("", e);
            return  null;
            }
	}
	private SQLSchemaMap getUserGroupsSchemaMap() {
        // Relies on configPath already ending with a separator, which the constructor sets before
        // calling any loader.
        String fileName = new StringBuffer().append(configPath).append("sql_user_groups.xml").toString();
        try {
            return new SQLSchemaMap(fileName);
        } catch (IOException e) {
            logError("", e);
            return null;
            }
    }
	private SQLSchemaMap getUserGroupMembershipSchemaMap() {
		String fileName = new StringBuffer().append(configPath).append("sql_user_group_membership.xml").toString();
        try {
            return new SQLSchemaMap(fileName);
        } catch (IOException e) {
        	logError("", e);
            return  null;
        }
    }

    private SQLSchemaMap getGroupRelationshipSchemaMap() {
        String fileName = new StringBuffer().append(configPath).append("sql_group_relationship.xml").toString();
        try {
            return new SQLSchemaMap(fileName);
        } catch (IOException e) {
            logError("", e);
            return  null;
        }
    }
    
    /**
     * Splits jndi.user.realms on commas and maps each realm to jndi.user.<realm>.context, falling
     * back to jndi.user.context or ou=People. For realms a,b with jndi.user.a.context=ou=Staff,
     * the result is [ou=Staff, ou=People]. With no realms property, the single token
     * Missing-Realm-Info yields one default context.
     */
    private static String[] getUserContexts() {
		String realms = System.getProperty("jndi.user.realms", "Missing-Realm-Info");
		String defaultContext = System.getProperty("jndi.user.context", "ou=People");

		Vector contexts = new Vector();
		StringTokenizer st = new StringTokenizer(realms, ",");

		while (st.hasMoreTokens()) {
			String realm = st.nextToken();
			String ucontext = System.getProperty(new StringBuffer().append("jndi.user.").append(realm).append(".context").toString(), defaultContext);
			contexts.addElement(ucontext);
		}

		String[] userContexts = new String[contexts.size()];
		contexts.copyInto(userContexts);
		return userContexts;
	}
    
    
    
    /**
     * Loads the directory schema map named by jndi.user.schema.map from the static configPath, so
     * the file is found only after a constructor has set that path. An IOException is logged and
     * gives null.
     */
    private static JNDISchemaMap getLDAPUserSchemaMap() {
        String schemaMap = System.getProperty("jndi.user.schema.map", "jndi_users_netscape.xml");
        String fileName = new StringBuffer().append(configPath).append(schemaMap).toString();
        try {
            return new JNDISchemaMap(fileName);
        } catch (IOException e) {
            logError("", e);
            return null;
        }
	}
	
 
    /**
     * True when more than one user context exists and jndi.filter.realms is exactly false, which
     * is its default. For realms a,b and no property it is true; setting the property to true, or
     * having a single realm, makes it false.
     */
    private static boolean manuallyCheckRealm() {
		String[] userContexts = getUserContexts();
		boolean oneRealmOnly = (userContexts.length == 1 ? true : false);
		String filterRealms = System.getProperty("jndi.filter.realms", "false");
		return !oneRealmOnly && filterRealms.equals("false");
	}
	
	
	/**
	 * Builds an LDAP filter matching users of the configured object class whose field equals
	 * value. With the operator fixed to equals, the result is (&(<filter>)(<objectclass
	 * attr>=<class>)(<field>=<value>)); the first part is present only when a user search filter
	 * is configured.
	 */
	public static String getStatementForUsersByField(String fieldName, String value) {
		String operator = EQUALS_OPERATOR;
		
        if ( isMicrosoftAD() 
             && operator.equals(EQUALS_OPERATOR)
             && value.equals("")) {
		 value = "WON'T RETURN ANYTHING";
		}
		StringBuffer ldap = new StringBuffer();
		ldap.append("(&");
		String filter = JNDIDictionary.getUserSearchFilter();
		if ( filter != null ) {
			// The configured filter is wrapped in parentheses and ANDed ahead of the object class
			// test.
			ldap.append(new StringBuffer().append("(").append(filter).append(")").toString());
		}
		ldap.append("(");
		
		JNDISchemaMap map = getLDAPUserSchemaMap();
		ldap.append(map.getColumnName("objectclass" ));
        ldap.append("=");
        ldap.append(JNDIDictionary.getUserSearchObjectClass());
        
		if ( operator.equals(DOES_NOT_EQUAL_OPERATOR) ) {
			ldap.append(")(!(");
		} else {
			ldap.append(")(");
		}
		// The field name is escaped. The value is escaped too unless it is exactly *, which passes
		// through as a presence test, for example (P=*).
		ldap.append(JNDIDictionary.escape(fieldName));

		if ( operator.equals(DOES_NOT_EQUAL_OPERATOR) || operator.equals(START_WITH_OPERATOR)) {
			ldap.append("=");
		} else {
			ldap.append(operator);
		}

		if ( operator.equals(LIKE_OPERATOR) || operator.equals(START_WITH_OPERATOR) ) 
			if ( value.equals("") || value.equals("*")) {
            }
			else
				ldap.append(new StringBuffer().append(JNDIDictionary.escape(value)).append("*").toString());
		else 
			ldap.append(value.equals("*") ? "*" : JNDIDictionary.escape(value));

		if ( operator.equals(DOES_NOT_EQUAL_OPERATOR) ) 
			ldap.append(")");
		
		// Closes the field test and the outer AND.
		ldap.append("))");
		return ldap.toString();
	}
	
    /**
     * Looks up an attribute by its logical schema-map name, for example userpassword, translated
     * to the directory's attribute name.
     */
    public static Attribute getUserAttribute(Attributes attrs, String attrName) {
    	JNDISchemaMap map = getLDAPUserSchemaMap();
    	return attrs.get(map.getColumnName(attrName));
    }
    
	/**
	 * Decides the directory flavour from the schema map: true when userpassword is mapped to
	 * unicodePwd, ignoring case.
	 */
	public static boolean isMicrosoftAD() {
      JNDISchemaMap map = getLDAPUserSchemaMap();
      return map.getColumnName("userpassword").equalsIgnoreCase("unicodePwd");
	}
	
	
	
	
    /**
     * Uses one connection for all six column additions, unlike the update steps. A null connection
     * skips them without logging here, and the first SQLException skips the remaining tables;
     * closeDBConnection accepts null.
     */
    private void convertTables() {
		Connection dbConnect = null ;
		try {        	
            dbConnect = getDBConnection();
            if (dbConnect != null) {
				convertUsersTable( dbConnect );
				convertSystemGroupsTable( dbConnect );
				convertGroupMembershipTable( dbConnect );
				convertGroupRelationshipTable( dbConnect );
				convertSystemGroupMembershipTable( dbConnect );
				convertSystemGroupRelationshipTable( dbConnect );
	        }
        } catch ( SQLException e ) {
            logError("PostDataSourceConversion.convertTables: Problem upgrading tables",e);
        } finally {
			closeDBConnection(dbConnect);
		}


	}	
	
	/**
	 * Checking before adding makes a rerun harmless: an existing entity_type column is left as it
	 * is and only logged.
	 */
	private void convertUsersTable(Connection dbConnect) throws SQLException {
		logInfo("PostDataSourceConversion.convertUsersTable: Adding entity_type column");

		if ( (DBManagerUtils.columnExists(dbConnect, tableNameForUsers, USERS_ENTITY_TYPE_COLUMN))) {
			logInfo("[PostDataSourceConversion] Users table already converted.");
		} else {
			// Entity type columns are VARCHAR(32); the uid columns added below are VARCHAR(64).
			Column columnEntityType = new Column(USERS_ENTITY_TYPE_COLUMN, ColumnType.VARCHAR, 32);
			DBManagerUtils.addColumn(dbConnect,tableNameForUsers, columnEntityType);
		}
	}
	
	
	private void convertSystemGroupsTable(Connection dbConnect) throws SQLException {
		logInfo("PostDataSourceConversion.convertSystemGroupsTable: Adding uid columns");

		
		if ( (DBManagerUtils.columnExists(dbConnect, SYSTEM_USER_GROUPS_TABLE, SYSTEM_USER_GROUP_ENTITY_TYPE_COLUMN))) {
			logInfo("[PostDataSourceConversion] SystemUserGroups table already converted.");
		} else {
			Column columnEntityType = new Column(SYSTEM_USER_GROUP_ENTITY_TYPE_COLUMN, ColumnType.VARCHAR, 32);
			DBManagerUtils.addColumn(dbConnect,SYSTEM_USER_GROUPS_TABLE, columnEntityType);
		}
	}

	
	private void convertGroupMembershipTable(Connection dbConnect) throws SQLException {
		logInfo("PostDataSourceConversion.convertGroupMembershipTable: Adding uid columns");

		
		// Each uid column is checked on its own, so a table that already has user_uid but not
		// group_uid gets only the missing one.
		if ( (DBManagerUtils.columnExists(dbConnect, tableNameForUserGroupMembership, USER_GROUP_MEMBERSHIP_USER_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] UserGroupMembership table already converted.");
		} else {
			Column columnUserUID = new Column(USER_GROUP_MEMBERSHIP_USER_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,tableNameForUserGroupMembership, columnUserUID);
		}
		
		if ( (DBManagerUtils.columnExists(dbConnect, tableNameForUserGroupMembership, USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] UserGroupMembership table already converted.");
		} else {
			Column columnGroupUID = new Column(USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,tableNameForUserGroupMembership, columnGroupUID);
		}
	}

	
	private void convertGroupRelationshipTable(Connection dbConnect) throws SQLException {
		logInfo("PostDataSourceConversion.convertGroupRelationshipTable: Adding uid columns");

		
		if ( (DBManagerUtils.columnExists(dbConnect, tableNameForGroupRelationship, USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] GroupRelationshp table already converted.");
		} else {
			Column columnChildUID = new Column(USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,tableNameForGroupRelationship, columnChildUID);
		}
		
		
		if ( (DBManagerUtils.columnExists(dbConnect, tableNameForGroupRelationship, USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] GroupRelationship table already converted.");
		} else {
			Column columnParentUID = new Column(USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,tableNameForGroupRelationship, columnParentUID);
		}

	}
	
	
	private void convertSystemGroupMembershipTable(Connection dbConnect) throws SQLException {
		logInfo("PostDataSourceConversion.convertSystemGroupMembershipTable: Adding uid columns");


		if ( (DBManagerUtils.columnExists(dbConnect, SYSTEM_USER_GROUP_MEMBERSHIP_TABLE, SYSTEM_USER_GROUP_MEMBERSHIP_USER_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] SystemUserGroupMembership table already converted.");
		} else {
			Column columnUserUID = new Column(SYSTEM_USER_GROUP_MEMBERSHIP_USER_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,SYSTEM_USER_GROUP_MEMBERSHIP_TABLE, columnUserUID);
		}
		
		if ( (DBManagerUtils.columnExists(dbConnect, SYSTEM_USER_GROUP_MEMBERSHIP_TABLE, SYSTEM_USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] SystemUserGroupMembership table already converted.");
		} else {
			Column columnGroupUID = new Column(SYSTEM_USER_GROUP_MEMBERSHIP_GROUP_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,SYSTEM_USER_GROUP_MEMBERSHIP_TABLE, columnGroupUID);
		}

	}

	private void convertSystemGroupRelationshipTable(Connection dbConnect) throws SQLException {
		logInfo("PostDataSourceConversion.convertSystemGroupRelationshipTable: Adding uid columns");


		if ( (DBManagerUtils.columnExists(dbConnect, SYSTEM_USER_GROUP_RELATIONSHIP_TABLE, SYSTEM_USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] SystemGroupRelationshp table already converted.");
		} else {
			Column columnChildUID = new Column(SYSTEM_USER_GROUP_RELATIONSHIP_CHILD_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,SYSTEM_USER_GROUP_RELATIONSHIP_TABLE, columnChildUID);
		}
		
		
		if ( (DBManagerUtils.columnExists(dbConnect, SYSTEM_USER_GROUP_RELATIONSHIP_TABLE, SYSTEM_USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN))) {
			logInfo("[PostDataSourceConversion] SystemGroupRelationship table already converted.");
		} else {
			Column columnParentUID = new Column(SYSTEM_USER_GROUP_RELATIONSHIP_PARENT_UID_COLUMN, ColumnType.VARCHAR, 64);
			DBManagerUtils.addColumn(dbConnect,SYSTEM_USER_GROUP_RELATIONSHIP_TABLE, columnParentUID);
		}

		
	}
	
	/**
	 * Logging goes to standard output with a level prefix.
	 */
	private static void logInfo(String message) {
		System.out.println(new StringBuffer().append("Info: ").append(message).toString());
	}

	/**
	 * Only the exception message is printed, with no stack trace; an exception without a message
	 * prints null.
	 */
	private static void logError(String message, Exception e) {
		System.out.println(new StringBuffer().append("Error: ").append(message).append(" - ").append(e.getMessage()).toString());
	}

	/**
	 * Used for the generated users UPDATE text.
	 */
	private static void logDebug(String message) {
		System.out.println(new StringBuffer().append("Debug: ").append(message).toString());
	}

	



	
	
	
	/**
	 * Inner (non-static) class, so it is created through an outer instance, as getLDAPContext
	 * does. It assembles a JNDI environment from system properties for one service id and keeps a
	 * ContextFactory that hands out new contexts.
	 */
	public class ContextPool {

		private ContextFactory factory; 
		
		// Default context factory name
		public static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	
		public static final String CONTEXTPOOL_PROVIDER_URL =				"contextpool.naming.provider.url";
		public static final String CONTEXTPOOL_SECURITY_PROTOCOL =			"contextpool.naming.security.protocol";
		public static final String CONTEXTPOOL_SECURITY_AUTHENTICATION =	"contextpool.naming.security.authentication";
		public static final String CONTEXTPOOL_SECURITY_PRINCIPAL = 		"contextpool.naming.security.principal";
		public static final String CONTEXTPOOL_SECURITY_CREDENTIALS =		"contextpool.naming.security.credentials";
		public static final String CONTEXTPOOL_INITIAL_CONTEXT_FACTORY =	"contextpool.naming.factory.initial";
		public static final String CONTEXTPOOL = 			"contextpool";
		/**
		 * Suffixes for getProperty. For service id default, PROVIDER_URL is read from
		 * contextpool.default.naming.provider.url before falling back to java.naming.provider.url.
		 */
		public static final String PROVIDER_URL = 			"naming.provider.url";
		public static final String SECURITY_PROTOCOL = 		"naming.security.protocol";
		public static final String SECURITY_AUTHENTICATION = "naming.security.authentication";
		public static final String SECURITY_PRINCIPAL = 	"naming.security.principal";
		public static final String SECURITY_CREDENTIALS = 	"naming.security.credentials";
		public static final String INITIAL_CONTEXT_FACTORY = "naming.factory.initial";
	
		public static final String REFERRAL = 				"naming.referral";
		public static final String OBJECT_FACTORIES = 		"naming.factory.object";
		public static final String STATE_FACTORIES = 		"naming.factory.state";
		public static final String URL_PKG_PREFIXES = 		"naming.factory.url.pkgs";
		public static final String DNS_URL = 				"naming.dns.url";
		public static final String AUTHORITATIVE = 			"naming.authoritative";
		public static final String BATCHSIZE = 				"naming.batchsize";
		public static final String LANGUAGE = 				"naming.language";
		public static final String APPLET = 				"naming.applet";
		public static final String VERSION = 				"naming.ldap.version";
		public static final String LDAP_FACTORY_SOCKET = 	"naming.ldap.factory.socket";
		
		/**
		 * Builds contextpool.<serviceID>.<name> and reads it as a system property; the result is
		 * null when the property is unset.
		 */
		private String getProperty(String name, String serviceID) {
			return System.getProperty(new StringBuffer().append("contextpool.").append(serviceID).append(".").append(name).toString());
		}
	
		/**
		 * A NamingException from ContextFactory is logged and leaves factory null, so
		 * getLDAPContext later fails with a NullPointerException.
		 */
		public ContextPool(String contextPoolName) {
			Hashtable env = this.getProviderProperties(contextPoolName);
	        try {
	            this.factory = new ContextFactory(env);
	        } catch (NamingException e) {
	        	logError("cannot intialize context pool", e);
	        }
	    }
	    
	    /**
	     * Each setting is taken from the service-specific property first, then from the matching
	     * java.naming system property. Provider URL, authentication, principal and credentials are
	     * put even when empty, and the initial factory always gets a value; the remaining keys are
	     * put only when non-empty.
	     */
	    private Hashtable getProviderProperties(String serviceID) {
	    	Hashtable env = new Hashtable();
	    	
	    	String bufferTraceClass = System.getProperty("jndi.buffer.trace.class");
			// When jndi.buffer.trace.class is set, its value is used as an environment key mapped
			// to System.out.
			if (!StringUtils.isEmpty(bufferTraceClass)) env.put(bufferTraceClass, System.out);
	
	    	String value = null;
	    	
	    	value = this.getProperty(PROVIDER_URL,serviceID); 
			if (StringUtils.isEmpty(value)) {
				value = System.getProperty("java.naming.provider.url", "");
			}
			env.put("java.naming.provider.url", value);
	
	        value = null;
	        value = this.getProperty(SECURITY_PROTOCOL,serviceID);
	        if (StringUtils.isEmpty(value)) {
	        	value = System.getProperty("java.naming.security.protocol", "");
	        }
	        if (!StringUtils.isEmpty(value)) {
	        	env.put("java.naming.security.protocol", value);
	        }
	        
	        value = null;
	    	value = this.getProperty(SECURITY_AUTHENTICATION,serviceID); 
	    	if ( StringUtils.isEmpty(value) ) {
	        	value = System.getProperty("java.naming.security.authentication", "");
	        }
	    	env.put("java.naming.security.authentication", value);
	    	
	    	value = null;
	    	value = this.getProperty(SECURITY_PRINCIPAL,serviceID); 
	        if (StringUtils.isEmpty(value)) {
	        	value = System.getProperty("java.naming.security.principal", "");
	        }
	        env.put("java.naming.security.principal", value);
	        
	        value = null;
	        value = this.getProperty(SECURITY_CREDENTIALS,serviceID); 
	        if (StringUtils.isEmpty(value)) {
	        	value = System.getProperty("java.naming.security.credentials", "");
	        }
	        env.put("java.naming.security.credentials", value);
	        
	        value = null;
	    	value = this.getProperty(INITIAL_CONTEXT_FACTORY,serviceID); 
	        if (StringUtils.isEmpty(value)) {
	    		// Falls back to the JDK's LDAP context factory when neither property is set.
	    		value = System.getProperty("java.naming.factory.initial", DEFAULT_CONTEXT_FACTORY);
	    	}
	        env.put("java.naming.factory.initial", value);
	    	
	 
	    	value = null;
	    	value = this.getProperty(REFERRAL,serviceID);
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.referral", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.referral", value);
	        }
	    	
	    	value = null;
	    	value = this.getProperty(OBJECT_FACTORIES,serviceID); 
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.factory.object", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.factory.object", value);
	      	}
	        
	        value = null;
	        value = this.getProperty(STATE_FACTORIES,serviceID);
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.factory.state", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.factory.state", value);
	    	}
	        
	        value = null;
	    	value = this.getProperty(URL_PKG_PREFIXES,serviceID); 
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.factory.url.pkgs", "");
	    	}
	        if ( !StringUtils.isEmpty(value) ) {
	    		env.put("java.naming.factory.url.pkgs", value);
	        }
	        
	        value = null;
	        value = this.getProperty(DNS_URL, serviceID);
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.dns.url", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.dns.url", value);
	        }
	        
	        value = null;
	        value = this.getProperty(AUTHORITATIVE,serviceID);
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.authoritative", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.authoritative", value);
	      	}
	        
	        value = null;
	        value = this.getProperty(BATCHSIZE,serviceID);
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.batchsize", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.batchsize", value);
	    	}
	        
	        value = null;
	        value = this.getProperty(LANGUAGE,serviceID);
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.language", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.language", value);
	        }
	        
	        value = null;
	        value = this.getProperty(APPLET,serviceID);
	        if (StringUtils.isEmpty(value)) {
	    		value = System.getProperty("java.naming.applet", "");
	    	}
	        if (!StringUtils.isEmpty(value)) {
	    		env.put("java.naming.applet", value);
	        }
	    	
			value = null;	
		    value = this.getProperty(VERSION,serviceID);
		    if (StringUtils.isEmpty(value)) {
				value = System.getProperty("java.naming.ldap.version", "");
			}
		    if (!StringUtils.isEmpty(value)) {
				// Of all these settings, only the LDAP version is logged when applied.
				String msg = new StringBuffer().append("ContextPoolService: setting LDAP version to ").append(value).toString();
				logInfo(msg);
				env.put("java.naming.ldap.version", value);
			}
		   
		    value = null;
		    value = this.getProperty(LDAP_FACTORY_SOCKET,serviceID);
		    if (StringUtils.isEmpty(value)) {
				value = System.getProperty("java.naming.ldap.factory.socket", "");
			}
		    if (!StringUtils.isEmpty(value)) {
				env.put("java.naming.ldap.factory.socket", value);
			}
		    
			return env;
		}
		
	    /**
	     * Casts the factory's new context to LdapContext, so the configured initial factory must
	     * produce LDAP contexts or a ClassCastException follows.
	     */
	    LdapContext getLDAPContext() throws NamingException {
	        return (LdapContext)factory.getNewContext();
	    }
	}
}
