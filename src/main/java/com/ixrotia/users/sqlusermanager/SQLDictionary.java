/*
 * Builds and caches the SQL text run against four tables: users, groups, group membership and
 * group relationships. Table and column names come from four schema maps, each loaded from a file
 * named by getSchemaFileName. The constructor loads all four maps, and fails outright if any file
 * cannot be read. Callers then pass a public identifier constant to getSQLStatement. The first
 * request builds the text in buildStatement and stores it, and later requests return the stored
 * text. buildStatement and getSchemaFileName choose their branch by reference comparison, so
 * callers must pass the constants themselves, not equal strings built at runtime.
 */
package com.ixrotia.users.sqlusermanager;

import com.ixrotia.common.Installation;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
	Manages the schema mappings and the cache of SQL statements.  A shared instance is
	available through getInstance().
*/

public class SQLDictionary
{
	/** Error log. */
	private static final LogWrapper LOG = 
		new LogWrapper 
			( SQLDictionary.class,
			  "com.ixrotia.users.sqlusermanager");
	
	/**
	 * Created lazily by getInstance and kept for the life of the class. It stays null until a
	 * construction succeeds.
	 */
	private static SQLDictionary instance = null;
	
	/** The cache of SQL statements */
	private Hashtable SQLCache = new Hashtable();
	
	/** A collection of SQLSchemaMap objects */
	private Hashtable schemaCache = new Hashtable();
	
	/** Identifying strings used for table names */
	public static final String USERS = "Users";
	/**
	 * These table constants are the keys of the schema map cache. They are also the selectors
	 * getSchemaFileName compares by reference, so a table name passed to it must be one of these
	 * objects.
	 */
	public static final String USER_GROUPS = "UserGroups";
	public static final String USER_GROUP_MEMBERSHIP = "UserGroupMembership";
	public static final String GROUP_RELATIONSHIP = "GroupRelationship";
	
	/** Identifying strings for Users table column names */
	public static final String USER_ID = "user_id";
	/**
	 * Column constants are keys handed to a schema map's getColumnName, and the text it returns is
	 * what goes into the SQL. Several, such as user id, owner, created date and unique id, serve
	 * as keys for more than one table's map.
	 */
	public static final String UNIQUE_ID = "unique_id";
	public static final String USER_NAME = "user_name";
	public static final String PASSWORD = "password";
	public static final String DOMAIN = "domain";
	public static final String ALT_DOMAIN = "alt_domain";
	public static final String FIRST_NAME = "first_name";
	public static final String MIDDLE_NAME = "middle_name";
	public static final String LAST_NAME = "last_name";
	public static final String LANGUAGE = "language";
	public static final String GENDER = "gender";
	public static final String DOB = "dob";
	public static final String ADDRESS1 = "address1";
	public static final String ADDRESS2 = "address2";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIP = "zip";
	public static final String COUNTRY = "country";
	public static final String EMPLOYER = "employer";
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String DAY_PHONE = "day_phone";
	public static final String NIGHT_PHONE = "night_phone";
	public static final String MOBILE_PHONE = "mobile_phone";
	public static final String FAX = "fax";
	public static final String TIMEZONE = "timezone";
	public static final String USERTYPE = "usertype";
	public static final String OWNER = "owner";
	public static final String CREATED_DATE = "created_date";
	public static final String PRIMARY_GROUP = "primary_group";
	
	/** Identifying strings for UserGroups table column names */
	public static final String ID = "id";
	/**
	 * These are looked up in the group map. ID is also the key column that group updates, deletes
	 * and reloads match on.
	 */
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String PERMISSIONS = "permissions";
	
	/** Identifying strings for UserGroupMembership table column names */
	public static final String GROUP_ID = "group_id";
	
	/** Identifying strings for GroupRelationship table column names */
	public static final String CHILD_ID = "child_id";
	/**
	 * Child and parent are looked up only in the relationship map. Every relationship statement
	 * that uses both binds the child before the parent.
	 */
	public static final String PARENT_ID = "parent_id";

	/** User SQL Statements */
	public static final String RELOAD_USER = "reloadUser";
	/**
	 * Statement identifiers serve both as the keys of the SQL cache and as the values
	 * buildStatement compares by reference to pick a branch.
	 */
	public static final String DELETE_USER = "deleteUser";
	public static final String SAVE_USER = "saveUser";
	public static final String UPDATE_USER = "updateUser";
	public static final String LOAD_GROUP_IDS = "loadGroupIDs";
	public static final String GET_USER_FROM_ID = "getUserFromID";
	public static final String GET_USER_FROM_UNIQUE_ID = "getUserFromUniqueID";
	public static final String GET_USER_FROM_USER_NAME = "getUserFromUserName";
	public static final String CLEAN_UP_AFTER_DELETED_GROUP = "cleanUpAfterDeletedGroup";
	public static final String GET_ALL_USERS = "getAllUsers";
	public static final String GET_NUM_USERS = "GetNumUsers";
	public static final String GET_ALL_AND_SYSTEM_USERS = "getAllAndSystemUsers";
	public static final String GET_USERS_BY_FIELD = "getUsersByField";
	public static final String RETRIEVE_USERS_BY_TYPE = "retrieveUsersByType";
	public static final String RETRIEVE_USERS_BY_MULTIPLE_FIELDS = "retrieveUsersByMultipleFields";
	public static final String RETRIEVE_USERS_BY_MULTIPLE_FIELDS_AND_GROUP_MEMBERSHIP = "retrieveUsersByMultipleFieldsAndGroupMembership";
	public static final String RETRIEVE_UNGROUPED_USERS_BY_MULTIPLE_FIELDS = "retrieveUngroupedUsersByMultipleFields";
	public static final String RETRIEVE_USERS_BY_GROUP_MEMBERSHIP = "retrieveUsersByGroupMembership";
	public static final String RETRIEVE_UNGROUPED_USERS = "retrieveUngroupedUsers";
	public static final String RETRIEVE_USERS_BY_CREATED_DATE = "retrieveUsersByCreatedDate";
	public static final String RETRIEVE_USERS_BY_CREATED_DATE_AND_GROUP_MEMBERSHIP = "retrieveUsersByCreatedDateAndGroupMembership";
	public static final String RETRIEVE_UNGROUPED_USERS_BY_CREATED_DATE = "retrieveUngroupedUsersByCreatedDate";
	
	/** User Group SQL Statements */
	public static final String INIT_USER_GROUP = "initUserGroup";
	public static final String RETRIEVE_GROUP_ID = "retrieveGroupID";
	public static final String SAVE_USER_GROUP = "saveUserGroup";
	public static final String ADD_USER = "addUser";
	public static final String REMOVE_USER = "removeUser";
	public static final String LOAD_USER_IDS = "loadUserIDs";
	public static final String ADD_PARENT = "addParent";
	public static final String REMOVE_PARENT = "removeParent";
	public static final String DELETE_GROUP_RELATIONSHIPS = "deleteGroupRelationships";
	public static final String LOAD_ALL_GROUPS = "loadAllGroups";
	public static final String GET_GROUP_BY_UNIQUE_ID = "getGroupByUniqueID";
	public static final String DELETE_GROUP = "deleteGroup";
	public static final String DELETE_MEMBERSHIP = "deleteMembership";
	public static final String DELETE_USER_MEMBERSHIP = "deleteUserMembership";
	public static final String RELOAD_GROUP = "reloadGroups";
	public static final String RELOAD_GROUP_BY_NAME = "reloadGroupsByName";
	public static final String LOAD_PARENT_IDS = "loadParentIDs";
	public static final String LOAD_CHILD_IDS = "loadChildIDs";
	
	public static final String GET_USER_FROM_USER_NAME_AND_DOMAIN = "getUserFromUserNameAndDomain";
	
/**
 * The first call runs the constructor, which reads all four schema files. If that throws, instance
 * stays null and the next call tries again.
 */
public static SQLDictionary getInstance()
{			
	if ( instance == null )
		instance = new SQLDictionary();
	
	// Every later call returns this same object, so all callers share its schema maps and
	// statement cache.
	return instance;	
} /* getInstance */

/**
 * The constructor is public, so code may also create its own dictionary. Each instance loads its
 * own schema maps and keeps its own statement cache, separate from the shared one.
 */
public SQLDictionary ()
{
	super();	
	// Maps must be loaded here, before any statement is requested, because buildStatement reads
	// all four of them on every build.
	initSchemaMappings();	
} /* SQLDictionary */

// ------------------------------------------------------------------------------------
//	initSchemaMappings
// ------------------------------------------------------------------------------------
private void initSchemaMappings()
{		
	// Each put runs only if the map before it loaded. An IOException stops the sequence at the
	// failing file; it is logged and construction fails, so no partly loaded dictionary is
	// returned.
	try
	{
		// Each map is stored under the same constant that selects its file, which is the key
		// getSchemaMap and buildStatement later use.
		schemaCache.put (USERS, new SQLSchemaMap( getSchemaFileName (USERS) ) );
		schemaCache.put (USER_GROUPS, new SQLSchemaMap( getSchemaFileName (USER_GROUPS) ) );
		schemaCache.put (USER_GROUP_MEMBERSHIP, new SQLSchemaMap( getSchemaFileName (USER_GROUP_MEMBERSHIP) ) );
		schemaCache.put (GROUP_RELATIONSHIP, new SQLSchemaMap( getSchemaFileName (GROUP_RELATIONSHIP) ) );			
	}
	catch (IOException e) 
	{
		LOG.error (e);
		// The IOException is rethrown unchecked, with the original exception as its cause. The
		// constructor and getInstance therefore declare no checked exception, and the underlying
		// failure stays in the stack trace.
		throw new RuntimeException ("Unable to load SQL schema mappings", e);
	} 
} /* initSchemaMappings */

// ------------------------------------------------------------------------------------
//	getSchemaFileName
// ------------------------------------------------------------------------------------
public String getSchemaFileName (String tableName)
{
	// The path is built as install directory, separator, config, separator, file name. For
	// example, with an installation directory of /srv/app and a slash separator, USER_GROUPS gives
	// /srv/app/config/sql_user_groups.xml.
	StringBuffer fileName = new StringBuffer();
	
	// The separator comes from File.separator, so the same code yields backslash paths on Windows.
	fileName.append( Installation.install_dir.toString() );
	fileName.append( new StringBuffer().append(File.separator).append("config").toString() );

	// Compared by reference: only the four table constants select a file. Any other string,
	// including an equal copy, leaves the result at the config directory path with no file name.
	if (tableName == USERS) 
		fileName.append( new StringBuffer().append(File.separator).append("sql_users.xml").toString() );
	else if (tableName == USER_GROUPS) 
		fileName.append( new StringBuffer().append(File.separator).append("sql_user_groups.xml").toString() );
	else if (tableName == USER_GROUP_MEMBERSHIP) 
		fileName.append( new StringBuffer().append(File.separator).append("sql_user_group_membership.xml").toString() );
	else if (tableName == GROUP_RELATIONSHIP) 
		fileName.append( new StringBuffer().append(File.separator).append("sql_group_relationship.xml").toString() );
	
	return fileName.toString();
} /* getSchemaFileName */

// ------------------------------------------------------------------------------------
//	getSchemaMap
// ------------------------------------------------------------------------------------
public SQLSchemaMap getSchemaMap (String tableName)
{
	// Returns null for a name that is not one of the four table constants.
	return (SQLSchemaMap) schemaCache.get (tableName);
} /* getSchemaMap */

// ------------------------------------------------------------------------------------
//	getSQLStatement
// ------------------------------------------------------------------------------------
public String getSQLStatement (String identifier)
{
  	// Returns the cached text when present and otherwise builds it. Building also caches the text
  	// for every identifier that has a branch. Hashtable rejects a null key, so a null identifier
  	// throws NullPointerException at the lookup.
  	String statement = null;
  
  	// The cache lookup matches keys by equals, but buildStatement matches by reference. The lookup
  	// and the later put are separate Hashtable calls, so two threads asking for the same uncached
  	// identifier may both build it; the second put stores text equal to the first.
  	if ( (statement = (String) SQLCache.get (identifier)) == null )
		statement = buildStatement (identifier);
    
  	return statement;
} /* getSQLStatement */

// ------------------------------------------------------------------------------------
//	buildStatement
// ------------------------------------------------------------------------------------
private String buildStatement (String identifier)
{
	// Builds the text for one identifier and stores it in SQLCache under that constant. An
	// identifier that matches no branch gets an empty string and no cache entry, so it is rebuilt
	// on every call. All four maps are fetched first; each is present once construction has
	// succeeded.
	StringBuffer sql = new StringBuffer();	
	// Fetched once up front so every branch can use them. Each branch reads only the maps for the
	// tables it touches.
	SQLSchemaMap userMap = getSchemaMap(USERS);
	SQLSchemaMap groupMap = getSchemaMap(USER_GROUPS);
	SQLSchemaMap membershipMap = getSchemaMap(USER_GROUP_MEMBERSHIP);
	SQLSchemaMap relationshipMap = getSchemaMap(GROUP_RELATIONSHIP);

	/* ----------------------------------
		User SQL Statements
	---------------------------------- */
	
	if ( identifier == RELOAD_USER )
	{			
		// One parameter, the user id. The text is identical to GET_USER_FROM_ID's but is cached
		// under its own key.
		sql.append ("SELECT * FROM ");
		sql.append ( userMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append (" = ?");
		
		SQLCache.put (RELOAD_USER, sql.toString());
	}	
	else if ( identifier == DELETE_USER )
	{
		// Deletes by unique id, not by user id, so the single parameter is the unique id value.
		sql.append ("DELETE FROM ");
		sql.append ( userMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( UNIQUE_ID ) );
		sql.append (" = ?");
		
		SQLCache.put (DELETE_USER, sql.toString());
	}	
	else if ( identifier == SAVE_USER )
	{	
		// Column order fixes parameter order: the Nth placeholder binds the Nth listed column. So
		// unique id is parameter 1, primary group 27, and user id, appended last without a
		// trailing comma, 28. Adding a column means adding it here and one more placeholder to the
		// VALUES list.
		sql.append ("INSERT INTO ");
		sql.append( userMap.getTableName() );
		sql.append (" (");
		sql.append( new StringBuffer().append(userMap.getColumnName( UNIQUE_ID )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( USER_NAME )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( DOMAIN )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ALT_DOMAIN )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( FIRST_NAME )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( MIDDLE_NAME )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( LAST_NAME )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( LANGUAGE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( GENDER )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( DOB )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ADDRESS1 )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ADDRESS2 )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( CITY )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( STATE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ZIP )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( COUNTRY )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( EMPLOYER )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( EMAIL_ADDRESS )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( DAY_PHONE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( NIGHT_PHONE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( MOBILE_PHONE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( FAX )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( TIMEZONE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( USERTYPE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( OWNER )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( CREATED_DATE )).append(", ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( PRIMARY_GROUP )).append(", ").toString() );
		sql.append( userMap.getColumnName( USER_ID ) );
		// The number of placeholders must equal the 28 columns listed above, or the database
		// rejects the insert.
		sql.append (") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		SQLCache.put (SAVE_USER, sql.toString());
	}
	else if ( identifier == UPDATE_USER )
	{
		// SET lists the same 27 columns in the same order as the insert, and the WHERE user id is
		// parameter 28. Both statements therefore bind their values in one order.
		sql.append ("UPDATE ");
		sql.append( userMap.getTableName() );
		sql.append (" SET ");
		sql.append( new StringBuffer().append(userMap.getColumnName( UNIQUE_ID )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( USER_NAME )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( DOMAIN )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ALT_DOMAIN )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( FIRST_NAME )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( MIDDLE_NAME )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( LAST_NAME )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( LANGUAGE )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( GENDER )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( DOB )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ADDRESS1 )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ADDRESS2 )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( CITY )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( STATE )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( ZIP )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( COUNTRY )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( EMPLOYER )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( EMAIL_ADDRESS )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( DAY_PHONE )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( NIGHT_PHONE )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( MOBILE_PHONE )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( FAX )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( TIMEZONE )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( USERTYPE )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( OWNER )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(userMap.getColumnName( CREATED_DATE )).append(" = ?, ").toString() );
		// The last SET item takes no trailing comma, since WHERE follows directly.
		sql.append( new StringBuffer().append(userMap.getColumnName( PRIMARY_GROUP )).append(" = ?").toString() );
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append (" = ?");

		SQLCache.put (UPDATE_USER, sql.toString());
	}
	else if ( identifier == LOAD_GROUP_IDS )
	{
		// Reads the group ids of one user from the membership table. ORDER BY with no direction
		// returns them sorted ascending.
		sql.append ("SELECT ");
		sql.append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append (" FROM ");
		sql.append( membershipMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( membershipMap.getColumnName( USER_ID ) );
		sql.append (" = ? ORDER BY ");
		sql.append( membershipMap.getColumnName( GROUP_ID ) );
		
		SQLCache.put (LOAD_GROUP_IDS, sql.toString());
	}
	else if ( identifier == GET_USER_FROM_ID )
	{
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );	
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append (" = ?");
		
		SQLCache.put (GET_USER_FROM_ID, sql.toString());
	}
	else if ( identifier == GET_USER_FROM_UNIQUE_ID )
	{
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );	
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( UNIQUE_ID ) );
		sql.append (" = ?");
		
		SQLCache.put (GET_USER_FROM_UNIQUE_ID, sql.toString());
	}
	else if ( identifier == GET_USER_FROM_USER_NAME )
	{
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );	
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( USER_NAME ) );
		sql.append (" = ?");
		
		SQLCache.put (GET_USER_FROM_USER_NAME, sql.toString());
	}
	else if ( identifier == CLEAN_UP_AFTER_DELETED_GROUP )
	{
		// Sets every user whose primary group equals the one parameter to the literal value -1, in
		// a single statement.
		sql.append ("UPDATE ");
		sql.append( userMap.getTableName() );
		sql.append (" SET ");
		sql.append( userMap.getColumnName( PRIMARY_GROUP ) );
		sql.append (" = -1 WHERE ");
		sql.append( userMap.getColumnName( PRIMARY_GROUP ) );
		sql.append (" = ?");
		
		SQLCache.put (CLEAN_UP_AFTER_DELETED_GROUP, sql.toString());
	}
	else if ( identifier == GET_ALL_USERS )
	{
		// Two parameters, each a user type value; a row matches if its type equals either. Binding
		// the same value twice selects a single type.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );	
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append (" = ? OR ");
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append (" = ?");		

		SQLCache.put (GET_ALL_USERS, sql.toString());
	}	
	else if ( identifier == GET_NUM_USERS )
	{
		// Same filter as GET_ALL_USERS but returns one row holding the count of matching users.
		// Both take their two type parameters in the same order.
		sql.append ("SELECT count(*) FROM ");
		sql.append( userMap.getTableName() );	
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append (" = ? OR ");
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append (" = ?");		

		SQLCache.put (GET_NUM_USERS, sql.toString());
	}	
	else if ( identifier == GET_ALL_AND_SYSTEM_USERS )
	{
		// No WHERE clause and no parameters: every row of the users table, whatever its type.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );		

		SQLCache.put (GET_ALL_AND_SYSTEM_USERS, sql.toString());
	}
	else if( identifier == RETRIEVE_USERS_BY_MULTIPLE_FIELDS )
	{
		// Parameters 1 to 4 are LIKE patterns matched against the lowercased first, middle and
		// last name and email address; 5 and 6 are user types. Because the columns are lowercased,
		// a pattern with uppercase letters cannot match them. Wildcards must be in the bound
		// values, since none are added here.
		sql.append ("SELECT * FROM ").append( userMap.getTableName() );
		sql.append (" WHERE ");
		// The opening parenthesis groups the four OR tests. Without it, AND would bind tighter
		// than OR and the type filter would apply only to the email test.
		sql.append ("(LOWER (").append( userMap.getColumnName( FIRST_NAME ) );
		sql.append (") LIKE ? OR "); 
		sql.append ("LOWER (").append( userMap.getColumnName( MIDDLE_NAME ) );
		sql.append (") LIKE ? OR ");
		sql.append ("LOWER (").append( userMap.getColumnName( LAST_NAME ) );
		sql.append (") LIKE ? OR ");
		sql.append ("LOWER (").append( userMap.getColumnName( EMAIL_ADDRESS ) );
		sql.append (") LIKE ?) ");
		sql.append ("AND (");
		sql.append (userMap.getColumnName( USERTYPE ));
		sql.append( " = ? OR " );
		sql.append (userMap.getColumnName( USERTYPE ));
		sql.append( " = ?)" );
		
		SQLCache.put (RETRIEVE_USERS_BY_MULTIPLE_FIELDS, sql.toString());
	}
	else if( identifier == RETRIEVE_USERS_BY_MULTIPLE_FIELDS_AND_GROUP_MEMBERSHIP )
	{
		// Joins users to memberships with a comma join. The user id columns are qualified with
		// table names because both tables are asked for a user id column. Parameters 1 to 6 are as
		// in the plain field search, and 7 is the group id. SELECT * returns membership columns
		// alongside the user columns.
		sql.append ("SELECT * FROM ").append( userMap.getTableName() ).append (", ").append(membershipMap.getTableName() ); 
		sql.append (" WHERE ");
		sql.append ("(LOWER (").append( userMap.getColumnName( FIRST_NAME ) );
		sql.append (") LIKE ? OR "); 
		sql.append ("LOWER (").append( userMap.getColumnName( MIDDLE_NAME ) );
		sql.append (") LIKE ? OR ");
		sql.append ("LOWER (").append( userMap.getColumnName( LAST_NAME ) );
		sql.append (") LIKE ? OR ");
		sql.append ("LOWER (").append( userMap.getColumnName( EMAIL_ADDRESS ) );
		sql.append (") LIKE ?) ");
		sql.append ("AND (").append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ? OR ").append( userMap.getColumnName( USERTYPE ) ); 
		sql.append( " = ?) AND ");
		// This equality is the join condition; without it every matching user would pair with
		// every membership row.
		sql.append( userMap.getTableName() ).append (".").append( userMap.getColumnName( USER_ID ) );
		sql.append( " = ").append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( USER_ID ) );
		sql.append( " AND ");
		sql.append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append( " = ?" );
		
		SQLCache.put (RETRIEVE_USERS_BY_MULTIPLE_FIELDS_AND_GROUP_MEMBERSHIP, sql.toString());
	}
	else if( identifier == RETRIEVE_UNGROUPED_USERS_BY_MULTIPLE_FIELDS )
	{
		// The inner query picks users by the same six parameters as the field search. It keeps
		// only those with no membership row, tested by NOT EXISTS against the membership table.
		// The outer query then reads the full rows for those ids.
		sql.append ("SELECT * FROM ").append( userMap.getTableName() );
		sql.append( " WHERE " );
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append( " IN (" );
		sql.append( "SELECT DISTINCT " );
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append( " FROM ");
		sql.append( userMap.getTableName() );
		sql.append( " WHERE (");
		sql.append ("LOWER (").append( userMap.getColumnName( FIRST_NAME ) );
		sql.append (") LIKE ? OR "); 
		sql.append ("LOWER (").append( userMap.getColumnName( MIDDLE_NAME ) );
		sql.append (") LIKE ? OR ");
		sql.append ("LOWER (").append( userMap.getColumnName( LAST_NAME ) );
		sql.append (") LIKE ? OR ");
		sql.append ("LOWER (").append( userMap.getColumnName( EMAIL_ADDRESS ) );
		sql.append (") LIKE ?) ");
		sql.append ("AND (").append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ? OR " ).append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ?)" );
		sql.append( " AND NOT EXISTS (");
		sql.append( "SELECT * FROM " );
		sql.append( membershipMap.getTableName() );
		sql.append( " WHERE " );
		// The table-qualified users column refers to the row of the enclosing query, which makes
		// this a per-user test.
		sql.append( userMap.getTableName() ).append (".").append( userMap.getColumnName( USER_ID ) );
		sql.append( " = ").append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( USER_ID ) );
		sql.append( "))" );
			
		SQLCache.put (RETRIEVE_UNGROUPED_USERS_BY_MULTIPLE_FIELDS, sql.toString());
	}
	else if( identifier == RETRIEVE_USERS_BY_TYPE )
	{
		// One parameter, a single user type value.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );
		sql.append (" WHERE " );
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append (" = ?");		
		
		SQLCache.put (RETRIEVE_USERS_BY_TYPE, sql.toString());
	}
	else if  ( identifier == INIT_USER_GROUP )
	{		
		// Six columns and six placeholders: name, description, owner, created date, unique id,
		// then the group id. The caller binds the group id as parameter 6 instead of leaving it to
		// the database.
		sql.append ("INSERT INTO ");
		sql.append( new StringBuffer().append(groupMap.getTableName()).append(" (").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( NAME )).append(", ").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( DESCRIPTION )).append(", ").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( OWNER )).append(", ").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( CREATED_DATE )).append(",").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( UNIQUE_ID )).append(",").toString() );
		sql.append( groupMap.getColumnName( ID ) );
		sql.append (") VALUES (?, ?, ?, ?, ?, ?)");
				
		SQLCache.put (INIT_USER_GROUP, sql.toString());
	}
	else if ( identifier == RETRIEVE_GROUP_ID )
	{
		// Looks up a group's id by its name; one parameter.
		sql.append ("SELECT ");
		sql.append( groupMap.getColumnName( ID ) );
		sql.append (" FROM ");
		sql.append( groupMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( groupMap.getColumnName( NAME ) );
		sql.append (" = ?");

		SQLCache.put (RETRIEVE_GROUP_ID, sql.toString());
	}
	else if  ( identifier == SAVE_USER_GROUP )
	{ 
		// Rewrites name, description, owner and created date (parameters 1 to 4) for the group
		// whose id is parameter 5. The unique id is not in the SET list, so it is left unchanged.
		sql.append( "UPDATE ");
		sql.append( groupMap.getTableName() );
		sql.append( " SET " );
		sql.append( new StringBuffer().append(groupMap.getColumnName( NAME )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( DESCRIPTION )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( OWNER )).append(" = ?, ").toString() );
		sql.append( new StringBuffer().append(groupMap.getColumnName( CREATED_DATE )).append(" = ? ").toString() );
		sql.append( " WHERE ");
		sql.append( new StringBuffer().append(groupMap.getColumnName( ID )).append(" = ? ").toString() );
		
		SQLCache.put (SAVE_USER_GROUP, sql.toString());
	}
	else if  ( identifier == ADD_USER )
	{ 
		// Inserts one membership row, with user id as parameter 1 and group id as parameter 2.
		// REMOVE_USER below takes the two in the same order.
		sql.append ("INSERT INTO ");
		sql.append( new StringBuffer().append(membershipMap.getTableName()).append(" (").toString() );
		sql.append( new StringBuffer().append(membershipMap.getColumnName( USER_ID )).append(", ").toString() );
		sql.append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append (") VALUES (?, ?)");
			
		SQLCache.put (ADD_USER, sql.toString());
	}
	else if  ( identifier == REMOVE_USER )
	{ 
		sql.append ("DELETE FROM ");
		sql.append( membershipMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( membershipMap.getColumnName( USER_ID ) );
		sql.append (" = ? AND ");
		sql.append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append (" = ?");
		
		SQLCache.put (REMOVE_USER, sql.toString());
	}
	else if ( identifier == LOAD_USER_IDS )
	{		
		// The mirror of LOAD_GROUP_IDS: the members of one group, sorted by user id.
		sql.append ("SELECT ");
		sql.append( membershipMap.getColumnName( USER_ID ) );
		sql.append (" FROM ");
		sql.append( membershipMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append (" = ? ORDER BY ");
		sql.append( membershipMap.getColumnName( USER_ID ) );	

		SQLCache.put (LOAD_USER_IDS, sql.toString());
	}
	else if ( identifier == ADD_PARENT )
	{
		// Records one link, with the child group id as parameter 1 and the parent as parameter 2.
		sql.append ("INSERT INTO ");
		sql.append( relationshipMap.getTableName() );
		sql.append (" (");
		sql.append( relationshipMap.getColumnName( CHILD_ID ) );
		sql.append (", ");
		sql.append( relationshipMap.getColumnName( PARENT_ID ) );
		sql.append (") VALUES (?, ?)");
			
		SQLCache.put (ADD_PARENT, sql.toString());	 		
	}
	else if ( identifier == REMOVE_PARENT )
	{
		sql.append ("DELETE FROM ");
		sql.append( relationshipMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( relationshipMap.getColumnName( CHILD_ID ) );
		sql.append (" = ? AND ");
		sql.append( relationshipMap.getColumnName( PARENT_ID ) );
		sql.append (" = ?");
			
		SQLCache.put (REMOVE_PARENT, sql.toString());	 		
	}
	else if ( identifier == DELETE_GROUP_RELATIONSHIPS )
	{
		// Removes rows where parameter 1 is the child or parameter 2 is the parent. Binding the
		// same group id to both clears every link that group takes part in, on either side.
		sql.append ("DELETE FROM ");
		sql.append( relationshipMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( relationshipMap.getColumnName( CHILD_ID ) );
		sql.append (" = ? OR ");
		sql.append( relationshipMap.getColumnName( PARENT_ID ) );
		sql.append (" = ?");
		
		SQLCache.put (DELETE_GROUP_RELATIONSHIPS, sql.toString());
	}
	else if ( identifier == LOAD_ALL_GROUPS )
	{
		// No parameters; every group row.
		sql.append ("SELECT * FROM ");
		sql.append( groupMap.getTableName() );
		
		SQLCache.put (LOAD_ALL_GROUPS, sql.toString());	
	}
	else if ( identifier == GET_GROUP_BY_UNIQUE_ID )
	{
		sql.append ("SELECT * FROM ");
		sql.append( groupMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( groupMap.getColumnName( UNIQUE_ID ) );
		sql.append (" = ?");
		
		SQLCache.put (GET_GROUP_BY_UNIQUE_ID, sql.toString());			
	}
	else if ( identifier == DELETE_GROUP )
	{
		// Removes only the group row. Rows in the membership and relationship tables that refer to
		// it are left untouched by this statement.
		sql.append ("DELETE FROM ");
		sql.append( groupMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( groupMap.getColumnName( ID ) );
		sql.append (" = ?");
		
		SQLCache.put (DELETE_GROUP, sql.toString());		
	}
	else if ( identifier == DELETE_MEMBERSHIP )
	{
		// Clears all memberships of one group, keyed by group id. DELETE_USER_MEMBERSHIP below is
		// the same delete keyed by user id instead.
		sql.append( "DELETE FROM ");
		sql.append( membershipMap.getTableName() );
		sql.append( " WHERE ");
		sql.append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append( " = ?");

		SQLCache.put (DELETE_MEMBERSHIP, sql.toString());
	}
	else if ( identifier == DELETE_USER_MEMBERSHIP )
	{
		sql.append( "DELETE FROM ");
		sql.append( membershipMap.getTableName() );
		sql.append( " WHERE ");
		sql.append( membershipMap.getColumnName( USER_ID) );
		sql.append( " = ?");
		
		SQLCache.put (DELETE_USER_MEMBERSHIP, sql.toString());
	}
	else if ( identifier == RELOAD_GROUP )
	{
		// Reads one group by id; RELOAD_GROUP_BY_NAME below does the same by name.
		sql.append ("SELECT * FROM ");
		sql.append( groupMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( groupMap.getColumnName( ID ) );
		sql.append (" = ?");
		
		SQLCache.put (RELOAD_GROUP, sql.toString());		
	}	
	else if ( identifier == RELOAD_GROUP_BY_NAME )
	{
		sql.append ("SELECT * FROM ");
		sql.append( groupMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( groupMap.getColumnName( NAME ) );
		sql.append (" = ?");
		
		SQLCache.put (RELOAD_GROUP_BY_NAME, sql.toString());		
	}	
	else if ( identifier == LOAD_PARENT_IDS )
	{
		// Parents of one child group. Unlike the membership id loads there is no ORDER BY, so row
		// order is whatever the database returns; the same holds for LOAD_CHILD_IDS.
		sql.append ("SELECT ");
		sql.append( relationshipMap.getColumnName( PARENT_ID ) );
		sql.append (" FROM ");
		sql.append( relationshipMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( relationshipMap.getColumnName( CHILD_ID ) );
		sql.append (" = ?");

		SQLCache.put (LOAD_PARENT_IDS, sql.toString());
	}
	else if ( identifier == LOAD_CHILD_IDS )
	{
		sql.append ("SELECT ");
		sql.append( relationshipMap.getColumnName( CHILD_ID ) );
		sql.append (" FROM ");
		sql.append( relationshipMap.getTableName() );
		sql.append (" WHERE ");
		sql.append( relationshipMap.getColumnName( PARENT_ID ) );
		sql.append (" = ?");

		SQLCache.put (LOAD_CHILD_IDS, sql.toString());
	}	
	else if ( identifier == GET_USER_FROM_USER_NAME_AND_DOMAIN )
	{
		// Parameter 1 is the user name and parameter 2 the domain; a row must match both.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );	
		sql.append (" WHERE ");
		sql.append( userMap.getColumnName( USER_NAME ) );
		sql.append (" = ? AND ");
		sql.append( userMap.getColumnName( DOMAIN ) );
		sql.append (" = ?");
		
		SQLCache.put (GET_USER_FROM_USER_NAME_AND_DOMAIN, sql.toString());
	}		
	else if( identifier == RETRIEVE_USERS_BY_GROUP_MEMBERSHIP )
	{
		// Selects only the users table's columns via table.*, so each row holds user columns only.
		// The other membership joins use SELECT * over both tables. One parameter, the group id.
		sql.append ("SELECT ").append( userMap.getTableName() ).append( ".* FROM ");
		sql.append( userMap.getTableName() ).append( ", " ).append( membershipMap.getTableName() );
		sql.append ( " WHERE ");
		sql.append( userMap.getTableName() ).append (".").append( userMap.getColumnName( USER_ID ) );
		sql.append( " = ").append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( USER_ID ) );
		sql.append( " AND ");
		sql.append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append( " = ?" );

		SQLCache.put (RETRIEVE_USERS_BY_GROUP_MEMBERSHIP, sql.toString());
	}
	else if( identifier == RETRIEVE_UNGROUPED_USERS )
	{
		// The same ungrouped test as the field-search variant, but filtered only by the two user
		// type parameters.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );
		sql.append( " WHERE " );
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append( " IN (" );
		sql.append( "SELECT DISTINCT " );
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append( " FROM ");
		sql.append( userMap.getTableName() );
		sql.append( " WHERE (");
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ? OR " ).append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ?) AND NOT EXISTS (");
		
		sql.append( "SELECT * FROM " );
		sql.append( membershipMap.getTableName() );
		sql.append( " WHERE " );
		sql.append( userMap.getTableName() ).append (".").append( userMap.getColumnName( USER_ID ) );
		sql.append( " = ").append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( USER_ID ) );
		sql.append( "))" );
		
		SQLCache.put (RETRIEVE_UNGROUPED_USERS, sql.toString());
	}
	else if( identifier == RETRIEVE_USERS_BY_CREATED_DATE )
	{
		// Parameters 1 and 2 are the lower and upper created-date bounds, both inclusive under
		// BETWEEN; 3 and 4 are user types. A lower bound above the upper bound matches no rows.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );
		sql.append( " WHERE (" );
		sql.append( userMap.getColumnName( CREATED_DATE ) );
		sql.append( " BETWEEN ? AND ?) AND (" );
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ? OR " ).append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ?)" );	

		SQLCache.put (RETRIEVE_USERS_BY_CREATED_DATE, sql.toString());
	}
	else if( identifier == RETRIEVE_USERS_BY_CREATED_DATE_AND_GROUP_MEMBERSHIP )
	{
		// Adds the membership join to the date search; parameter 5 is the group id.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() ).append( ", " ).append( membershipMap.getTableName() );
		sql.append( " WHERE (" );
		sql.append( userMap.getColumnName( CREATED_DATE ) );
		sql.append( " BETWEEN ? AND ?) AND (" );
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ? OR " ).append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ?) AND " );
		sql.append( userMap.getTableName() ).append (".").append( userMap.getColumnName( USER_ID ) );
		sql.append( " = ").append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( USER_ID ) );
		sql.append( " AND " );
		sql.append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( GROUP_ID ) );
		sql.append( " = ?" );
		
		SQLCache.put (RETRIEVE_USERS_BY_CREATED_DATE_AND_GROUP_MEMBERSHIP, sql.toString());
	}
	else if( identifier == RETRIEVE_UNGROUPED_USERS_BY_CREATED_DATE )
	{
		// Uses the date and type filters of the plain date search plus the ungrouped test; four
		// parameters in all.
		sql.append ("SELECT * FROM ");
		sql.append( userMap.getTableName() );
		sql.append( " WHERE " );
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append( " IN (" );
		sql.append( "SELECT DISTINCT " );
		sql.append( userMap.getColumnName( USER_ID ) );
		sql.append( " FROM ");
		sql.append( userMap.getTableName() );
		sql.append( " WHERE (");
		sql.append( userMap.getColumnName( CREATED_DATE ) );
		sql.append( " BETWEEN ? AND ?) AND (" );
		sql.append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ? OR " ).append( userMap.getColumnName( USERTYPE ) );
		sql.append( " = ?) AND NOT EXISTS (" );
		
		sql.append( "SELECT * FROM " );
		sql.append( membershipMap.getTableName() );
		sql.append( " WHERE " );
		sql.append( userMap.getTableName() ).append (".").append( userMap.getColumnName( USER_ID ) );
		sql.append( " = ").append( membershipMap.getTableName() ).append (".").append( membershipMap.getColumnName( USER_ID ) );
		sql.append( "))" );
		
		SQLCache.put (RETRIEVE_UNGROUPED_USERS_BY_CREATED_DATE, sql.toString());
	}
				
	// For a cached identifier this returns the text just stored, so the first call and later cache
	// hits give equal strings.
	return sql.toString();
} /* buildStatement */
}
