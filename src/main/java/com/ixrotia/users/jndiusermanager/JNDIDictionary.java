package com.ixrotia.users.jndiusermanager;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

public class JNDIDictionary {
    private static final LogWrapper LOG = new LogWrapper(JNDIDictionary.class, "com.ixrotia.users.jndiusermanager");

    private static volatile JNDIDictionary singleton = null; 
    private static Object singletonMutex = new Object(); 

    /**
     * schemaCache maps USERS and USER_GROUPS to their schema maps. realmsCache maps each realm ID
     * to its lowercased user context. userContextsCache holds every configured context in order
     * and in original case.
     */
    private Hashtable schemaCache = new Hashtable();
    private Hashtable realmsCache = new Hashtable();
    private String[] userContextsCache = new String[0];

    public static final String USERS = "Users";
    public static final String USER_GROUPS = "UserGroups";
    
    // the name of the users schema used by JNDI usermanager
    private static final String USERS_SCHEMA_MAP = "jndi_users_netscape.xml";
    // the name of the user groups schema used by JNDI usermanager
    private static final String USER_GROUPS_SCHEMA_MAP = "jndi_groups_netscape.xml";
    
    // pre-defined user attribute names
    public static final String ATTR_ADDR1 = "street";
    public static final String ATTR_ALT_DOMAIN = "altdomain";
    public static final String ATTR_CITY = "l";
    public static final String ATTR_CN = "cn";
    public static final String ATTR_COUNTRY = "c";
    public static final String ATTR_CREATED_DATE = "portalcreateddate";
    public static final String ATTR_DOB = "dob";
    public static final String ATTR_DOMAIN = "domain";
    public static final String ATTR_EMPLOYER = "employer";
    public static final String ATTR_FAX = "facsimiletelephonenumber";
    public static final String ATTR_GENDER = "gender";
    public static final String ATTR_GIVENNAME = "givenname";
    public static final String ATTR_LANGUAGE = "language";
    public static final String ATTR_MAIL = "mail";
    public static final String ATTR_MIDDLE_NAME = "middlename";
    public static final String ATTR_MOBILE_PHONE = "mobile";
    public static final String ATTR_NIGHT_PHONE = "homephone";
    public static final String ATTR_OBJECTCLASS = "objectclass";
    public static final String ATTR_OWNER_ID = "portalowner";
    public static final String ATTR_PASSWORD = "userpassword";
    public static final String ATTR_PRIMARY_GROUP_ID = "primarygroup";
    public static final String ATTR_SN = "sn";
    public static final String ATTR_STATE = "st";
    public static final String ATTR_TEL = "telephonenumber";
    public static final String ATTR_TIMEZONE = "timezone";
    public static final String ATTR_UID = "uid";
    public static final String ATTR_UNIQUE_ID = "uniqueid";
    public static final String ATTR_USER_ID = "portaluid";
    public static final String ATTR_ZIP = "postalcode";
    
    // LDAP user and user group attributes list
    public static final String USER_RDN_ATTR = "uid";
    public static final String USER_LOOKUP_ATTR = "uid";
    public static final String USER_OBJECTCLASSES = "top,inetOrgPerson";
    public static final String USER_CONTEXT = "ou=People";
    public static final String SEARCH_USER_OBJECTCLASS = "inetOrgPerson";
    public static final String OU_OBJECTCLASS = "organizationalUnit";
    public static final String UID_ATTRIBUTE = "lastUsedUserID";
    private static boolean fieldsAlreadyLoaded = false;
    private static String[] usersSearchFields = {ATTR_GIVENNAME, ATTR_MIDDLE_NAME, ATTR_SN, ATTR_MAIL};

    public static final String ATTR_GROUP_CN = "cn";
    public static final String ATTR_GROUP_DESCRIPTION = "description";
    public static final String ATTR_GROUP_OBJECTCLASS = "objectclass";
    public static final String ATTR_GROUP_DATE = "portalcreateddate";
    public static final String ATTR_GROUP_OWNER = "portalowner";
    public static final String ATTR_GROUP_ID = "portaluid";

    // pre-defined user group attribute names
    public static final String NAME_ATTR = "cn";
    public static final String USERGROUP_FULLNAME_ATTR = "cn";
    public static final String DESCRIPTION_ATTR = "description";
    public static final String ID_ATTR = "portaluid";
    public static final String OWNER_ATTR = "portalowner";
    public static final String DATE_ATTR = "portalcreateddate";
    public static final String PERMS_ATTR = "permissionContext";
    public static final String PERMS_KEY = "cn=permissionContext";
    
    // LDAP user and user group attributes list
    public static final String GROUP_RDN_ATTR = "cn";
    public static final String GROUP_OBJECTCLASSES = "top,groupOfUniqueNames";
    public static final String SEARCH_GROUP_OBJECTCLASS = "groupOfUniqueNames";
    public static final String SEARCH_GROUP_ATTRIBUTE = "uniqueMember";
    public static final String GROUP_CONTEXT = "ou=Groups";
    public static final String PARENT_RELATIONS_CONTEXT = "ou=ParentRelations";
    public static final String CHILD_RELATIONS_CONTEXT = "ou=ChildRelations";
    public static final String ADMIN_GROUP_CONTEXT = "cn=Portal Admin Users";
    public static final String GID_ATTRIBUTE = "lastUsedGroupID";

    // statement names used by getStatement
    public static final String LOAD_USER_IDS = "loadUserIDs";
    public static final String LOAD_USER_NAMES = "loadUserNames";
    public static final String LOAD_PARENT_IDS = "loadParentIDs";
    public static final String LOAD_CHILD_IDS = "loadChildIDs";
    public static final String LOAD_PARENTS_BY_NAME = "loadParentsByName";
    public static final String LOAD_CHILDREN_BY_NAME = "loadChildrenByName";
    public static final String LOAD_ALL_GROUPS = "loadAllGroups";
    public static final String RELOAD_GROUP = "reloadGroups";

    // default query operator
    public final static String DEFAULT_QUERY_OPERATOR = "=";

    // property names of the configured user managers
    private static final String USERMANAGER = "usermanager.default.type";
    private static final String USERGROUPMANAGER = "usergroupmanager.default.type";   
   
    public static final String JNDI_SEPARATOR = ",";
    public static final String JNDI_SEPARATOR_TYPEVAL = "=";
    public static final String JNDI_SEPARATOR_BACKSLASH = "\\";
    
    /**
     * Settings for parsing DNs as CompoundName. right_to_left makes component 0 the rightmost RDN.
     * ignorecase and trimblanks make names that differ only in case or surrounding blanks compare
     * equal.
     */
    public static final Properties syntax = new Properties();
    static {
        syntax.put("jndi.syntax.direction", "right_to_left");
        syntax.put("jndi.syntax.separator", JNDI_SEPARATOR); // default ','
        syntax.put("jndi.syntax.ignorecase", "true");
        syntax.put("jndi.syntax.trimblanks", "true");
        syntax.put("jndi.syntax.separator.typeval", JNDI_SEPARATOR_TYPEVAL); // default '='
    }
    /**
     * Same as syntax, plus backslash as the escape character. So "cn=Smith\,John" stays one
     * component, whereas syntax splits it at that comma.
     */
    public static final Properties syntax_escape = new Properties();
    static {
        syntax_escape.put("jndi.syntax.direction", "right_to_left");
        syntax_escape.put("jndi.syntax.separator", JNDI_SEPARATOR); // default ','
        syntax_escape.put("jndi.syntax.ignorecase", "true");
        syntax_escape.put("jndi.syntax.escape", JNDI_SEPARATOR_BACKSLASH);
        syntax_escape.put("jndi.syntax.trimblanks", "true");
        syntax_escape.put("jndi.syntax.separator.typeval", JNDI_SEPARATOR_TYPEVAL); // default '='
    }
    
    public static String[] objectClasses = null;
    

// value of 'jndi.user.cn.attribute.format' for 'firstname lastname' users
    public static final String CN_FIRSTNAME_SPACE_LASTNAME = "firstname_space_lastname";
// value of 'jndi.user.cn.attribute.format' for 'lastname, firstname' users
    public static final String CN_LASTNAME_COMMA_SPACE_FIRSTNAME = "lastname_comma_space_firstname";

    public static String groupUsersOnequery = null;
    public static String groupUsersOnequeryFilterOU = null;

    public static String groupSQLUserSet = null;
    
    public static String groupIDStartup = null;
    public static String groupParentIDStartup = null;
    public static long groupCacheTimeout = 0;
    public static long userCacheTimeout = 0;

    private static final String SunLdapProvider = "com.sun.jndi.ldap.LdapCtxFactory";
    private static final String IPlanetLdapProvider = "com.netscape.jndi.ldap.LdapContextFactory";
    private static boolean manuallyCheck = false;
    private static boolean manuallyCheckLoaded = false;

    // constructor
    private JNDIDictionary() {
        // Outside JNDI mode nothing is loaded. getSchemaMap() returns null for both tables and
        // userContextsCache stays empty.
        if (isJNDIMode()) {
            initSchemaMappings();
            initRealmsCache();
        }
        else
            LOG.warning("JNDIDictionary: constructor called but JNDI user manager is not configured in properties.txt");
    }

    /**
     * Returns the JNDI dictionary instance
     * 
     * @return The instance.
     */
    public static JNDIDictionary getInstance() {
        // The outer check skips the lock once the instance exists. The inner check keeps two
        // threads that both saw null from building two instances. Props.load() runs before the
        // constructor, because the constructor reads the user manager setting from system
        // properties.
        if (singleton == null){
            synchronized(singletonMutex) {
                if (singleton == null) {
                    Props.load();   //  make sure the properties are loaded
                    singleton = new JNDIDictionary();
                }                
            }
        }
        return singleton;
    }    
    
    /**
     * Loads the user schema map and, unless user groups are managed by SQL,
     * the user group schema map.
     */
    private void initSchemaMappings() {
        try {
            // Both maps share one try block, so an IOException on the users map leaves the group
            // map unloaded too. getUserAttribute() and getGroupAttribute() then log at fatal level
            // and return null.
            schemaCache.put(USERS, new JNDISchemaMap(getSchemaFileName(USERS)));
            
            if (!isUserGroupManagerSQL())
                schemaCache.put(USER_GROUPS, new JNDISchemaMap(getSchemaFileName(USER_GROUPS)));
        }
        catch (IOException e) {
            LOG.error("JNDIDictionary.initSchemaMappings: error when trying to open XML schema files", e);
        }
    }
    
    /**
     * Return full path to the XML schema file of the given table (Users or UserGroups)
     * 
     * @param tableName the name of the table being added to the cache.
     * @return A string (installdir/config/schemaMap) representing the full pathname to the XML schema file
     *         for 'table'
     */
    private String getSchemaFileName(String tableName) {
        StringBuffer fileName  = new StringBuffer();        
        fileName.append(Installation.install_dir.toString());
        fileName.append(File.separator + "config");

        // Table names are compared by reference, so only the constants USERS and USER_GROUPS
        // select a file. Any other name yields just the config directory. Example: install dir
        // /opt/portal with defaults gives "/opt/portal/config/jndi_users_netscape.xml".
        if (tableName == USERS)
            fileName.append(File.separator+getUserSchemaMap());
        else if (tableName == USER_GROUPS)
            fileName.append(File.separator+getGroupSchemaMap());

        return fileName.toString();
    }
        
    /**
     * Gets a JNDISchemaMap for 'table'. This will be a schema map containing the
     *  map to the table attributes.
     *
     * @param tableName   the name of the table
     * @return A JNDISchemaMap for 'table'.
     */
    public JNDISchemaMap getSchemaMap(String tableName) { 
        return (JNDISchemaMap) schemaCache.get(tableName); 
    }
           
    /**
     * Get the actual LDAP attribute mapping from the VAPI user attribute
     * 
     * @param attribute the VAPI attribute name
     * @return the mapped LDAP attribute name, or null
     */
    public static String getUserAttribute(String attribute) {
        String ret = null;
        try {
            // A missing user schema map makes this call throw NullPointerException, which is
            // caught here so the method returns null.
            ret = getInstance().getSchemaMap(USERS).getColumnName(attribute);
        }
        catch (NullPointerException e) {
            LOG.fatal("JNDIDictionary.getUserAttribute: attribute("+attribute+") not found, something wrong with user schema map file !");
        }
        return ret;
    }

    /**
     * Get the actual LDAP attribute mapping from the VAPI user group attribute
     * 
     * @param attribute the VAPI attribute name
     * @return the mapped LDAP attribute name, or null
     */
    public static String getGroupAttribute(String attribute) {
        String ret = null;
        try {
            ret = getInstance().getSchemaMap(USER_GROUPS).getColumnName(attribute);
        }
        catch (NullPointerException e) {
            LOG.fatal("JNDIDictionary.getGroupAttribute: attribute("+attribute+") not found, something wrong with group schema map file !");
        }
        return ret;
    }

    /**
     * Get the LDAP object class used to search for users, default inetOrgPerson
     */
    public static String getUserSearchObjectClass() {
        return System.getProperty("jndi.user.search.objectclass", SEARCH_USER_OBJECTCLASS);
    }

    /**
     * Get the additional LDAP search filter for user searches, or null
     */
    public static String getUserSearchFilter() {
        return System.getProperty("jndi.user.search.filter");
    }

    /**
     * Get the LDAP attribute used to look up users, default uid
     */
    public static String getLookupAttribute() {
        return System.getProperty("jndi.user.lookup.attribute", USER_LOOKUP_ATTR);
    }

    /**
     * Get the LDAP attribute used to perform user operations on, default uid
     */
    public static String getRDNAttribute() {        
        return System.getProperty("jndi.user.rdn.attribute", USER_RDN_ATTR);
    }

    /**
     * Get the format of 'cn' LDAP attribute
     * 'cn' attribute usually is set to "firstname lastname".
     * System property 'jndi.user.cn.attribute.format' allows you
     * to set format of 'cn' attribute.
     * 
     * @return The property 'jndi.user.cn.attribute.format' or the default
     * value firstname_space_lastname
     */
    public static String getCNAttributeFormat() { 
        return System.getProperty("jndi.user.cn.attribute.format", CN_FIRSTNAME_SPACE_LASTNAME);
    }

    /**
     * Get the LDAP defined context searchbase used to search for groups
     */
    public static String getGroupContext() {        
        return System.getProperty("jndi.group.context", GROUP_CONTEXT);
    }

    /**
     * Get the LDAP defined context searchbase used to get parent groups 
     */
    public static String getParentRelationsContext() {        
        return System.getProperty("jndi.group.parents.relations.context", PARENT_RELATIONS_CONTEXT);
    }

    /**
     * Get the LDAP defined context searchbase used to get child groups
     */
    public static String getChildRelationsContext() {        
		return System.getProperty("jndi.group.children.relations.context", CHILD_RELATIONS_CONTEXT);
    }

    /**
     * Get the LDAP admin user group context 
     */
    public static String getAdminContext() {        
        return System.getProperty("jndi.admingroup.context", ADMIN_GROUP_CONTEXT);
    }
	
    /**
     * Get the LDAP groupofuniquenames attribute (default groupofuniquenames)
     */
    public static String getGroupSearchObjectClass() {
        return System.getProperty("jndi.group.search.objectclass", SEARCH_GROUP_OBJECTCLASS);
    }

    /**
     * Get the additional LDAP search filter for group searches, or null
     */
    public static String getGroupSearchFilter() {
        return System.getProperty("jndi.group.search.filter");
    }

    public static boolean getDisableNamingEnumerationClose() {
        // Boolean settings read this way match only the exact lower-case "true", so "TRUE" counts
        // as false.
        return System.getProperty("jndi.disable.namingenumeration.close", "false").equals("true");
    }

    /**
     * Get the LDAP uniquemember attribute of a group (default uniquemember)
     */
    public static String getGroupSearchAttribute() {
        return System.getProperty("jndi.group.search.attribute", SEARCH_GROUP_ATTRIBUTE);
    }
    
    /**
     * Get the LDAP group member attribute
     */
    public static String getSearchAttribute() {
        return getGroupSearchAttribute();
    }
    
    public static String getAdminSearchAttribute() {
        return getGroupSearchAttribute();
    }
    
    /**
     * Get the value of 'objectClass' LDAP attribute used
     * for searching organizational OUs, default 'organizationalUnit'
     */
    public static String getOuObjectClass() {
        return System.getProperty("jndi.ou.objectclass", OU_OBJECTCLASS);
    }


    /**
     * Get the value of 'objectClass' LDAP attribute of a group, default top,groupofuniquenames
     */
    public static String getGroupObjectClasses() {
        return System.getProperty("jndi.group.objectclass", GROUP_OBJECTCLASSES);
    }
    
    /**
     * Get the value of 'objectClass' LDAP attribute, default top,inetorgperson
     */
    public static String getUserObjectClasses() {
        return System.getProperty("jndi.user.objectclass", USER_OBJECTCLASSES);
    }

    public static String getGroupRDNAttribute() {
        return System.getProperty("jndi.group.rdn.attribute", GROUP_RDN_ATTR);
    }
    
    /**
    * Get the LDAP attribute holding the last used numeric group identification
    */
    public static String getGroupIDAttribute() {
        return GID_ATTRIBUTE;
    }

	/**
     * Get the LDAP attribute holding the last used numeric user identification
     */
    public static String getUserIDAttribute() {
        return UID_ATTRIBUTE;
    }
    
    /**
     * Get the timeout value in milliseconds for the user count operation from
     * the JNDI server, default 1440 minutes (24 hours)
     */    
    public static long getUserCountTimeout() { 
        String timeout = System.getProperty("jndi.user.count.timeout", "1440");
        long lvalue = StringUtils.getLong(timeout);
        // Converts minutes to milliseconds, so the default 1440 gives 86,400,000. A result of -1
        // is passed through unscaled.
        if (lvalue != -1)
            lvalue *= 60*1000;
        return lvalue;
    }

    /**
     * Get the setting that controls whether the user count is
     * updated in the LDAP tree or just cached, default false.
     */    
    public static String getUserCountUpdate() {
        return System.getProperty("jndi.user.count.update", "false");
    }

    public static String getFilterRealms() {
        String ret = System.getProperty("jndi.filter.realms", "false");
        LOG.debug("JNDIDictionary.getFilterRealms: "+ret);
        return ret;
    }

    public static boolean getFilterUser() {
        return System.getProperty("jndi.filter.user", "false").equals("true");
    }

    public static String getGroupUsersOnequery() {
        // Read once into a public static field, so later changes to the property are ignored
        // unless the field is reset to null. The other null-checked getters below behave the same
        // way.
        if (groupUsersOnequery == null)
        {
            groupUsersOnequery = System.getProperty("jndi.group.users.onequery","true");
            LOG.debug("JNDIDictionary.getGroupUsersOnequery("+groupUsersOnequery+") PERFORMANCE");
        }
        return groupUsersOnequery;
    }

    public static String getGroupUsersOnequeryFilterOU() {
        if (groupUsersOnequeryFilterOU == null)
        {
            groupUsersOnequeryFilterOU = System.getProperty("jndi.group.users.onequery_filter_ou","true");
            LOG.debug("JNDIDictionary.getGroupUsersOnequeryFilterOU("+groupUsersOnequeryFilterOU+")");
        }
        return groupUsersOnequeryFilterOU;
    }

    public static String getGroupSQLUserSet() {
        if (groupSQLUserSet == null)
        {
            groupSQLUserSet = System.getProperty("jndi.group.sqluserset","true");
            LOG.debug("JNDIDictionary.getGroupSQLUserSet("+groupSQLUserSet+") PERFORMANCE");
        }
        return groupSQLUserSet;
    }

    public static String getGroupUsersOnequeryMaxentries() {
        return System.getProperty("jndi.group.users.onequery.maxentries", "-1");
    }

    public static String getGroupIDStartup() {
        if (groupIDStartup == null)
        {
            groupIDStartup = System.getProperty("jndi.group.id.startup","false");
            LOG.debug("JNDIDictionary.getGroupIDStartup("+groupIDStartup+") PERFORMANCE");
        }
        return groupIDStartup;
    }	

    public static String getGroupUseReload() {
        return System.getProperty("jndi.group.usereload", "false");
    }


    public static String getGroupParentIDStartup() {
        if (groupParentIDStartup == null)
        {
            groupParentIDStartup = System.getProperty("jndi.group.parent.id.startup", "true");
            LOG.debug("JNDIDictionary.getGroupParentIDStartup("+groupParentIDStartup+") PERFORMANCE");
        }
        return groupParentIDStartup;
    }	

    
    public static long getGroupCacheTimeout() {
        // Zero marks "not yet read", so a configured 0 is re-read on every call and stays 0. The
        // default 120 minutes gives 7,200,000 ms, and -1 stays -1.
        if(groupCacheTimeout == 0) {
            String timeout = System.getProperty("jndi.group.cache.timeout", "120");
            LOG.debug("JNDIDictionary.getGroupCacheTimeout("+timeout+" minutes) PERFORMANCE");
            groupCacheTimeout = StringUtils.getLong(timeout);
            if (groupCacheTimeout != -1)
                groupCacheTimeout *= 60*1000;                        
        }
        return groupCacheTimeout;
    }	

    public static boolean getGroupCacheListener() {
        return System.getProperty("jndi.group.cache.listener", "false").equals("true");
    }

    /**
     * Get the timeout value in milliseconds for the user  list operation from
     * the JNDI server, default 120 minutes
     */    
    public static long getUserCacheTimeout() { 
        // Same scheme as getGroupCacheTimeout(): 0 means not yet read, and 120 minutes gives
        // 7,200,000 ms.
        if(userCacheTimeout == 0) {
            String timeout = System.getProperty("jndi.user.cache.timeout", "120");
            LOG.debug("JNDIDictionary.getUserCacheTimeout("+timeout+" minutes) PERFORMANCE");
            userCacheTimeout = StringUtils.getLong(timeout);
            if (userCacheTimeout != -1)
                userCacheTimeout *= 60*1000;            
        }
        return userCacheTimeout;
    }
    /**
     * Get the boolean setting that controls whether users are cached
     * from LDAP.
     *
     * returns true 
     * means System property 'jndi.user.cache.ldap' is "true" (the default)
     * otherwise false
     */    
    public static boolean getUserCacheFromLdap() { 
        return System.getProperty("jndi.user.cache.ldap", "true").equals("true");
    }

    /**
     * Get the boolean setting that controls the use of the RDN as the
     * cache id.
     */
    public static boolean getGroupCacheRdn() {
        return System.getProperty("jndi.group.cache.rdn", "false").equals("true");            
    }

    /**
     * Get the user database schema extension setting, default false
     */
    public static String getSchemaExtension() {
        return System.getProperty("user.db.schema.extension", "false");            
    }
    
    /**
     * Get property list value separator. Default to ','
     *
     * @return The value separator.
     */
    public static String getPropertyValueSeparator() {
        return System.getProperty("jndi.property.value.separator", JNDI_SEPARATOR);
    }

    /**
     * Get the boolean setting that controls whether Java Standard Properties
     * will return multiple values. For example, one or more 'mail' entries.
     * Default setting is TRUE.
     */
    public static String getStandardPropertyValueMultiple() {
        return System.getProperty("jndi.standard.property.value.multiple", "true");
    }

    /**
     * Get the boolean setting that controls whether mutable properties
     * will return multiple values.
     * Default setting is FALSE, see 'getStandardPropertyValueMultiple()'
     * for standard properties.
     */
    public static String getPropertyValueMultiple() {
        return System.getProperty("jndi.property.value.multiple", "false");
    }

    /**
     * Get the boolean setting that controls synchronizing users with SQL,
     * default false.
     */
    public static String getUserSynchSql() {
        return System.getProperty("jndi.user.synch.sql", "false");            
    }
    
    /**
     * Get the boolean setting that controls synchronizing groups with SQL,
     * default false.
     */
    public static String getGroupSynchSql() {
        return System.getProperty("jndi.group.synch.sql", "false");
    }
    
    public static String getSupportIdar() {
        return System.getProperty("jndi.support.idar", "false");
    }
    
    public static String getDebug() {
        return System.getProperty("jndi.debug", "true");
    }
    
    public static String getDebugSort() {
        return System.getProperty("jndi.debug.sort", "false");
    }
    
    public static boolean isMicrosoftAD() {
        // Detection depends only on how the user schema map maps userpassword, compared
        // case-insensitively.
        return "unicodePwd".equalsIgnoreCase(getUserAttribute("userpassword"));
    }
    
    public static String getMaxPageSizeRDN() {
        return System.getProperty("jndi.maxpagesize.rdn", "CN=Default Query Policy,CN=Query-Policies,CN=Directory Service,CN=Windows NT,CN=Services,CN=Configuration");
    }
    
    public static String getMaxPageSizeAttribute() {
        return System.getProperty("jndi.maxpagesize.attribute", "lDAPAdminLimits");
    }
    
    public static int getMaxPageSize() {
        String max = System.getProperty("jndi.maxpagesize", "1000");
        // new Integer throws NumberFormatException when jndi.maxpagesize is not numeric.
        return (new Integer(max)).intValue();
    }
    
    public static boolean isJNDIMode() {
    	// These are case-sensitive substring tests on the configured type, so any value containing
    	// "jndiusermanager" counts. isFullMode() also excludes values containing
    	// "jndimappedusermanager".
    	String um = System.getProperty(USERMANAGER);
        if (um != null && um.indexOf("jndiusermanager") != -1)
            return true;
        return false;
    }
    
    public static boolean  isFullMode() {
        return (isJNDIMode() && !isMappedMode());
    }
    
    public static boolean  isMappedMode() {
        String um = System.getProperty(USERMANAGER);
        if (um != null && um.indexOf("jndimappedusermanager") != -1)
            return true;
        return false;
    }

    public static boolean isReadOnlyMode() {
        String um = System.getProperty(USERMANAGER);
        if (um != null && um.indexOf("jndimappedreadonlyusermanager") != -1)
            return true;
        return false;
    }

    public static boolean isUserGroupManagerSQL(){
        String ugm = System.getProperty(USERGROUPMANAGER);
        if (ugm != null && ugm.indexOf("sqlusermanager") != -1)
            return true;
        return false; 
    }
    
    
    /**
     * Returns true if a group membership attribute has been specified
     * via property 'jndi.user.groupmembership.attribute'.
     *
     * @return true if 'jndi.user.groupmembership.attribute' set, otherwise false
     */
    public static boolean isUserGroupMembershipAttributeSet() {
        // check for setting
        if(getUserGroupMembershipAttribute() == null)
            return false;
        
        // warn if the system is not read-only
        if(!isReadOnlyMode()) 
            LOG.warning("JNDIDictionary.isUserGroupMembershipAttributeSet: will return true, but we are not in Read-Only Mode");
        
        return true;
    }
    
    /**
     * Gets the user group membership attribute name specified by 'jndi.user.groupmembership.attribute'
     * system property.
     * 
     * @return The system property 'jndi.user.groupmembership.attribute', or null if not set
     */
    public static String getUserGroupMembershipAttribute() {
        return System.getProperty("jndi.user.groupmembership.attribute"); 
    }

    public static boolean isNovellNDS() {
        // Detection depends only on how the user schema map maps uniqueid.
        return "portalUserUniqueID".equalsIgnoreCase(getUserAttribute("uniqueid"));
    }

    /**
     * Determines whether sorting by UID is skipped on Novell NDS, default true
     */
    public static boolean skipNovellSortByUID() {
        return System.getProperty("jndi.sort.disable.novell", "true").equals("true");
    }
    
    public static String getSortEnable() {
        return System.getProperty("jndi.sort.enable", "true");
    }
        
    public static String getSearchRetries() {
        return System.getProperty("jndi.search.retries", "3");
    }

    public static String getSearchRetriesDelay() {
        return System.getProperty("jndi.search.retries.delay", "1000");
    }


    /**
     * Returns the name of contextpool.
     */
    public static String getContextpool() {
        return System.getProperty("jndi.contextpool","default");
    }      
    
    
    /**
     * Returns the name of context pool for group list operation.
     */
    public static String getGroupContextpool() {
        return System.getProperty("jndi.group.contextpool", "default");
    }  
    
    
    /**
     * Returns the name of context pool for write operation.
     */
    public static String getWriteContextpool() {
        return System.getProperty("jndi.writecontextpool", "default");
    }        
    
    
    /**
     * Returns the name of context pool for group write operation.
     */
    public static String getGroupWriteContextpool() {
        return System.getProperty("jndi.group.writecontextpool", "default");
    }
    
    public static String getContextpoolLdapProvider() {
        String contextpoolName = getContextpool();
        // The provider is looked up for the general pool only. jndi.contextpool=main reads
        // "contextpool.main.naming.factory.initial", which defaults to SunLdapProvider.
        return (System.getProperty("contextpool."+contextpoolName+".naming.factory.initial", SunLdapProvider));
    }

    public static boolean isSunLdapProvider() {
        return getContextpoolLdapProvider().equalsIgnoreCase(SunLdapProvider);
    }

    public static boolean isIPlanetLdapProvider() {
        return getContextpoolLdapProvider().equalsIgnoreCase(IPlanetLdapProvider);
    }

    /**
     * User Schema Map Name
     */
    private static String getUserSchemaMap() {
        String schemaMap = System.getProperty("jndi.user.schema.map", USERS_SCHEMA_MAP);
        LOG.debug("JNDIDictionary.getUserSchemaMap: using file "+schemaMap);
        return schemaMap;
    }

    /**
     * Group Schema Map Name
     */
    private static String getGroupSchemaMap() {
        String schemaMap = System.getProperty("jndi.group.schema.map", USER_GROUPS_SCHEMA_MAP);
        LOG.debug("JNDIDictionary.getGroupSchemaMap: using file "+schemaMap);
        return schemaMap;
    }

    /**
     * Returns true if there is more than one realm and realms are not filtered.
     * The result is computed once.
     */
    public static boolean manuallyCheckRealm() {
        // The flag is set before the value is computed. If the computation throws, later calls
        // return false without trying again.
        if (!manuallyCheckLoaded) {
            manuallyCheckLoaded = true;
            

            // True when there is not exactly one context and jndi.filter.realms is exactly
            // "false". Calling oneRealmOnly() builds the dictionary if needed.
            manuallyCheck = ( !oneRealmOnly() && getFilterRealms().equals("false")) ? true : false;
            LOG.debug("JNDIDictionary.manuallyCheckRealm: "+manuallyCheck);
        }

        return manuallyCheck;
    }
    
    public void initRealmsCache() {
        // If jndi.user.realms is missing, there is one realm named "Missing-Realm-Info" using the
        // default context, so oneRealmOnly() is then true. Tokens are not trimmed and empty ones
        // are skipped. So "emp, cust" registers "emp" and " cust", and the latter reads the
        // property "jndi.user. cust.context".
        String realms = System.getProperty("jndi.user.realms", "Missing-Realm-Info");
        String defaultContext = System.getProperty("jndi.user.context", USER_CONTEXT);
        Vector v = new Vector();

        // parse the jndi.user.realms
        StringTokenizer st = new StringTokenizer(realms, JNDI_SEPARATOR);
        while (st.hasMoreTokens()) {
            // parse each realm to register
            String realm = st.nextToken();
            String ucontext = System.getProperty("jndi.user."+realm+".context", defaultContext);
            v.addElement(ucontext);
            // realmsCache keys each realm ID as written and stores its context lowercased.
            // userContextsCache keeps every context in original case and configuration order. A
            // repeated realm ID keeps only its last context in realmsCache but adds two array
            // entries, so oneRealmOnly() becomes false. Example: realms "emp,cust" with
            // jndi.user.emp.context=ou=Staff give {emp: "ou=staff", cust: "ou=people"} and
            // ["ou=Staff", "ou=People"].
            realmsCache.put(realm,ucontext.toLowerCase());
            LOG.debug("JNDIDictionary.initRealmsCache: realm id("+realm+") user context ("+ucontext+")");
        }
        
        // init the array containing all users contexts
        userContextsCache = new String[v.size()];
        v.copyInto(userContextsCache);
    }
    

    public static String[] getUserContexts() {
        return getInstance().userContextsCache;
    }
    

    public static boolean oneRealmOnly() {
        // Counts array entries, not distinct realm IDs.
        return ((getInstance().userContextsCache.length == 1) ? true : false);
    }


    /** 
     * Gets the first user context in configuration.  If there is more than one
     * realm, the returned context is logged at debug level.
     */
    public static String getUserContext() {
        // Requires at least one configured context. It is returned in original case, unlike the
        // lowercased values in realmsCache.
        String uc = getInstance().userContextsCache[0];
        int len = getInstance().userContextsCache.length;
        if (len>1)
            LOG.debug("JNDIDictionary.getUserContext: returning "+uc+" len = "+len);
        
        return uc;
    }
    
    
    /**
     * Returns the matching configured context in lower case, not the argument. The first pass
     * needs the whole argument to equal a context, as given, lowercased, or lowercased and
     * trimmed. The second pass runs only for names with a comma. It accepts any context contained
     * in the argument, first in configuration order. Example: "uid=jdoe,ou=People,o=acme" yields
     * "ou=people" when "ou=People" is configured.
     */
    protected static String getMappedUserContext(String userContext) {
        // Look for exact match
        for (int i=0; i<getInstance().userContextsCache.length; i++) {
            String uc = getInstance().userContextsCache[i].toLowerCase();
            if (userContext.equals(uc) || 
                userContext.toLowerCase().equals(uc) ||
                userContext.toLowerCase().trim().equals(uc))
                return uc;
        }

        // Only look for indexOf if there is more than one unit in the string
        if (userContext.indexOf(JNDI_SEPARATOR) != -1) {
            for (int i=0; i<getInstance().userContextsCache.length; i++) {
                String uc = getInstance().userContextsCache[i].toLowerCase();
                if (userContext.indexOf(uc) != -1 ||
                    userContext.toLowerCase().indexOf(uc) != -1 ||
                    userContext.toLowerCase().trim().indexOf(uc) != -1)
                    return uc;
            }
            return null;
        }
        else
            return null;
    }

    
    public static boolean realmsContains(String realmID) {
        boolean ret = false;
        
        try {
            // A null realm ID makes Hashtable throw. The catch logs it and the method returns
            // false.
            ret = getInstance().realmsCache.containsKey(realmID);
        }
        catch (Exception e) {
            LOG.error("JNDIDictionary.realmsContains: realm("+realmID+") not found("+e.getMessage()+") some problems with this user");
        }
        return ret;
    }


    private static boolean realmsCacheContains(String userContext) {
        if (getMappedUserContext(userContext) != null)
            return true;
        else
            return false;
    }
    

    /** 
     * Gets the user context given the realm ID.  If the realm ID is not
     * configured but is itself a known user context, it is returned;
     * otherwise the default user context is returned.
     */
    public static String getUserContext(String realmID) {
        // A realm ID that is not configured is still returned as given, in its original case, if
        // it contains '=' and maps to a configured context. Null, empty and all other unknown
        // values fall back to the first configured context, with a warning.
        String userContext = null;
        
        if (realmID != null)
            userContext = (String) getInstance().realmsCache.get(realmID);

        if (userContext == null) {

            if (StringUtils.isEmpty(realmID) || realmID.indexOf(JNDI_SEPARATOR_TYPEVAL) == -1 || !realmsCacheContains(realmID)) {

                userContext = getUserContext();          
                LOG.warning("JNDIDictionary.getUserContext: realm("+realmID+") not found, check realm configuration in properties.txt ! Return default user context("+userContext+")");
            }
            else
                userContext = realmID;

        }
		
        return userContext;
    }
    
    
    /** 
     * Gets the realmID given the user context.  If no realm matches
     * and there is only one realm, the ID of that realm is returned.
     */
    public static String getRealmID(String userContext) {
        // realmsCache values are already lowercased. Hashtable enumeration order is unspecified,
        // so if two realms share a context, either ID may be returned.
        String mappedUserContext = getMappedUserContext(userContext);
        if (mappedUserContext != null) {
            Enumeration keys = getInstance().realmsCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) getInstance().realmsCache.get(key);
                if (value.equals(mappedUserContext) ||
                    value.equalsIgnoreCase(mappedUserContext))
                    return key;
            }
        }

        // With one realm only, return the ID
        // of its user context
        if (oneRealmOnly())
            return getRealmID(getInstance().userContextsCache[0]);

        return null;
    }       
    
    /**
     * Gets the array of user attributes to search on in name-matching
     * searches. 
     */
    
    public static String[] getUserSearchAttributes() {        
        // load the fields only once
        if (!fieldsAlreadyLoaded) {            
            // Init the usersSearchFileds with the "jndi.user.search.attributes"                                    
            String searchFields = System.getProperty("jndi.user.search.attributes");
            // Read only once, so later changes to the property are ignored. Entries are split on
            // spaces and commas. They must be keys of the user schema map, because
            // getStatementForUsersByMultipleFields maps each one. An unset or blank property keeps
            // the defaults givenname, middlename, sn and mail.
            if (!StringUtils.isEmptyIgnoreWhitespace(searchFields)) {
                // will try to parse
                StringTokenizer tokenizer = new StringTokenizer(searchFields, " ,");
                int tokens = tokenizer.countTokens();
                
                if (tokens > 0) {
                    String[] fields = new String[tokens];
                    for (int i=0; tokenizer.hasMoreTokens() && i<tokens; i++)
                        fields[i] = tokenizer.nextToken();
                    
                    // set them to global usersSearchFiled
                    usersSearchFields = fields;
                }                
            }            
            
            fieldsAlreadyLoaded = true;
        }
        
        return usersSearchFields;
    }
    
    
    public static boolean canChangeAttribute(String attrName) {
        // Compared case-insensitively. By default both checks test "uid".
        if (getRDNAttribute().equalsIgnoreCase(attrName))
            return false;
        // the lookup attribute can't be changed either
        if (getLookupAttribute().equalsIgnoreCase(attrName))
            return false;
        
        return true;
    }
    
    public static String [] splitAttr(String s) {
        if (s == null)
            return null;
        // Splits at the first '=': "cn=a=b" gives ["cn", "a=b"], and a string with no '=' gives
        // null.
        int eq = s.indexOf(JNDI_SEPARATOR_TYPEVAL);
        if (eq == -1)
            return null;
        String [] bits = new String[2];
        bits[0] = s.substring(0,eq);
        bits[1] = s.substring(eq+1,s.length());
        return bits;
    }
    
    /**
     * Gets the value of an RDN with the form "attributename=value".
     * The "value" may have a trailing quote (")  but shouldn't, so
     * this method removes it.
     */
    public static String getValue(String s) {
        if (s == null)
            return null;
        int eq = s.indexOf(JNDI_SEPARATOR_TYPEVAL);
        if (eq == -1)
            return null;
        // Splits at the first '=', so "cn=a=b" gives "a=b".
        String value = s.substring(eq+1,s.length());

        // check for trailing quote that probably shouldn't be there
        if (value.endsWith("\""))
            value = value.substring(0, value.length()-1);

        // With the iPlanet factory, the value ends at the first comma after '='. It is taken from
        // s again, replacing the quote-stripped value. So "cn=Admins,ou=Groups" gives "Admins"
        // here but "Admins,ou=Groups" with other factories.
        if (isIPlanetLdapProvider()) {
            int comma = s.indexOf(JNDI_SEPARATOR);
            if (comma != -1 && comma > eq)
                value = s.substring(eq+1,comma);
        }

        return value;
    }
    

    /**
     * Method that retrieves the group name from a fully qualified DN
     * of a group.
     *
     * @param groupDN the value of the name attribute returned in the SearchResult object used by JNDI
     * @return the group name or null
     */
    public static String getGroupName(String groupDN) {
        return getValue(groupDN);
    }    
    
    /**
     * Method that retrieves the group name from SearchResult.getName() value
     * also strips out everything other then group name
     *
     * @param result the SearchResult object from JNDI
     * @return the group name or null
     */
    public static String getGroupName(SearchResult result) {
        return getGroupName(result.getName());
    }
    
    /**
     * Method that retrieves the group name from the full DN.
     *
     * @param fullDN the fully qualified distinguishing name
     * @param baseDN the content of the baseDN
     * @return the group name only
     */
    public static String getGroupName(String fullDN, String baseDN) {
        // The base DN and the group context are both found case-insensitively, and each is cut off
        // together with the comma before it (idx-1). Example: "cn=Admins,ou=Groups,o=acme" with
        // base "o=acme" finds the base at index 20 and keeps "cn=Admins,ou=Groups". The default
        // group context "ou=groups" is then found at 10, which leaves "cn=Admins", whose value is
        // "Admins".
        String fullDNLower = fullDN.toLowerCase();
        String baseDNLower = baseDN.toLowerCase();
        int idx = fullDNLower.indexOf(baseDNLower);
        if (idx != -1) {
            fullDNLower =  fullDNLower.substring(0, idx-1);
            // fullDNLower is cut to the same length as fullDN, so the index found in it for the
            // group context also applies to fullDN.
            fullDN =  fullDN.substring(0, idx-1);
        }
        
        String groupContextLower = getGroupContext().toLowerCase();
        if (!StringUtils.isEmpty(groupContextLower)) {
            idx = fullDNLower.indexOf(groupContextLower);
            if (idx != -1)
                fullDN =  fullDN.substring(0, idx-1);
        }
        
        return getValue(fullDN);
    }

    /**
     * Returns s up to its first comma. If that first comma is escaped as "\,", the cut moves to
     * the next comma instead. So "cn=Smith\,John,ou=Groups" gives "cn=Smith\,John", and
     * "cn=Admins,ou=Groups" gives "cn=Admins". Only the first comma gets this treatment. A string
     * with no comma comes back unchanged.
     */
    public static String getStringBeforeSeparator(String s){
        int idx = s.indexOf(JNDI_SEPARATOR);
        int idx2 = s.indexOf(JNDI_SEPARATOR_BACKSLASH + JNDI_SEPARATOR);

        if (idx == idx2+1) {
            int idx3 = s.indexOf(JNDI_SEPARATOR, idx + 1);

            if (idx3 != -1) 
                s = s.substring(0, idx3);

            return s;
        }

        if (idx != -1)
            s = s.substring(0,idx);

        return s;
    }

    
    public static String getLastValue(String s) {
        s = getStringBeforeSeparator(s);
        // Takes the value of the first RDN, or the whole first component if it has no '='.
        // "cn=Admins,ou=Groups" and "Admins,ou=Groups" both give "Admins".
        String value = getValue(s);
        if (value == null) 
            value = s;
        return value;
    }
    

    /**
     * Gets the name of an RDN with the form "attributename=value".
     *
     */
    public static String getName(String s) {
        if (s == null)
            return null;
        int eq = s.indexOf(JNDI_SEPARATOR_TYPEVAL);
        if (eq == -1)
            return null;
        
        String name = s.substring(0,eq);
        
        // check for quote that probably shouldn't be there
        if (name.indexOf('\"') == 0)
            name = name.substring(1, name.length());
        
        return name;
    }
    

    /**
     * Gets the RDN (the last element of a compound name).  This
     * may have a quote (") at the front but shouldn't, so
     * this method removes it.
     */
    public static String getRdn(CompoundName cn) {
        if (cn == null)
            return null;
        if (cn.size() < 1)
            return null;
        // With syntax or syntax_escape (right_to_left), component 0 is the rightmost RDN, so the
        // last component is the leftmost one. "uid=jdoe,ou=People,o=acme" yields "uid=jdoe".
        String rdn = cn.get(cn.size()-1);
        
        // Remove leading quote
        if (rdn.indexOf('\"') == 0)
            rdn = rdn.substring(1, rdn.length());
        
        return rdn;
    }

    
    /**
     * Gets the user context (all but the last element of a compound name).
     * This may have a quote (") at the end but shouldn't, so this method
     * removes it.
     */
    public static String getUserContext(CompoundName cn) {
        if (cn == null)
            return null;
        if (cn.size() < 2)
            return "";
        // Drops the leftmost RDN and keeps the rest. The example above gives "ou=People,o=acme".
        String userContext = cn.getPrefix(cn.size()-1).toString();

        // Remove trailing quote
        if (userContext.indexOf('\"') == userContext.length()-1)
            userContext = userContext.substring(0, userContext.length()-1);

        return userContext;
    }
    

    /**
     * Strips out the baseDN from userContext to produce a domain
     * value to go into the User Object which maps to the corresponding
     * VAPI field of the same name
     */
    public static String getUserContextLessBaseDN(CompoundName cn, String baseDN) {
        // The context is lowercased but baseDN is not, so baseDN must be in lower case to be
        // found. Example: "uid=jdoe,ou=Sales,ou=People,o=acme" with base "o=acme" gives
        // "ou=sales,ou=people", and a context equal to the base gives "". A one-component name
        // returns the first configured context, neither lowercased nor stripped.
        String domain;
        if (cn.size() > 1) {
            domain = getUserContext(cn).toLowerCase();
            int idx = domain.indexOf(baseDN);

            if (idx == 0)
                domain = "";
            else if (idx != -1)
                domain =  domain.substring(0, idx-1);
        }
        else
            domain = getUserContext();
        return domain;

    }
    
    
    public static String getAttrAsString(Attribute attr) 
        throws NamingException, NoSuchElementException {        
        // Always asks for all values, whatever the multi-value settings say.
        return getAttrAsString(attr, true);
    }
    

    /** 
     * Returns the attribute value as a string.  If there is
     * more than one value, they are delimited by the property value
     * separator.  Works for String and Byte array attributes.
     *
     * @param attr the attribute object
     * @param multi tells whether all values are returned or only the first one
     * @return a String containing the value(s) of the attribute
     */
    public static String getAttrAsString(Attribute attr, boolean multi) 
        throws NamingException, NoSuchElementException {

        if (attr == null)
            return null;

        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        
        // Values are joined with getPropertyValueSeparator(). An attribute with values "a" and "b"
        // gives "a,b" by default, and one with no values gives "". byte[] values are decoded with
        // the platform default charset.
        NamingEnumeration e = attr.getAll();
        while (e.hasMore()) {
            if (!isFirst)
                sb.append(getPropertyValueSeparator());
            else
                isFirst = false;
            Object o = e.next();
            
            // Get string value from Object
            if (o instanceof String)
                sb.append((String) o);
            else if (o instanceof byte[])
                sb.append(new String((byte[])o));
            else
                sb.append(o.toString());
            
            // stop after the first value unless multiple values are wanted
            if(!multi)
                break;
        }
        return sb.toString();
    }

    public static int getAttrAsInt(Attribute attr) 
            throws NamingException, NoSuchElementException {        
        // Reads all values, so a multi-valued attribute holding 3 and 4 becomes "3,4". That fails
        // to parse and yields -1, as do null and empty attributes.
        String s = getAttrAsString(attr);
        int val = -1;
        try {
            if (!StringUtils.isEmpty(s))
                val = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            LOG.debug("JNDIUser.getAttrAsInt: parse error for "+attr);
        }        
        return val;
    }    

    /**
     * Escape special LDAP characters
     */
    public static String escape(String source) {

        if (source == null)
            return null;

        StringBuffer result = new StringBuffer();

        // Replace each * ( ) \ and zero with its hex escape
        StringTokenizer st = new StringTokenizer(source, "*()\\\0", true);
        // With returnDelims set, each delimiter comes back as a one-character token. A
        // one-character token that is not special falls through to the final append. "a*(b)"
        // becomes "a\2a\28b\29". Input that is already escaped is encoded again, so "\2a" becomes
        // "\5c2a".
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.length() == 1) {
                if ("*".equals(s))
                    result.append("\\2a");
                else if ("(".equals(s))
                    result.append("\\28");
                else if (")".equals(s))
                    result.append("\\29");
                else if ("\\".equals(s))
                    result.append("\\5c");
                else if ("\0".equals(s))
                    result.append("\\00");
                else
                    result.append(s);
            }
            else
                result.append(s);
        }

        return result.toString();
    }

    /**
     * Escape special LDAP characters
     */
    public static String escapeGroupName(String source) {

        // Only '/' is encoded, as "\2f". Filter characters such as '*' pass through unchanged.
        if (source == null)
            return null;

        StringBuffer result = new StringBuffer();

        // Replace each / with its hex escape
        StringTokenizer st = new StringTokenizer(source, "/", true);
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.length() == 1) {
                if ("/".equals(s))
                    result.append("\\2f");
                else
                    result.append(s);
            }
            else
                result.append(s);
        }

        return result.toString();
    }

    /**
     * Escape special LDAP characters
     */
    public static String addressEncode(String in) {
        // Unlike escape(), null yields "", and only backslash and '*' are encoded. Parentheses
        // pass through.
        if (in == null)
            return "";

        StringBuffer out = new StringBuffer();

        StringTokenizer st = new StringTokenizer(in, "\\*", true);
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if ("\\".equals(s))
                out.append("\\5c");
            else if ("*".equals(s))
                out.append("\\2a");
            else
                out.append(s);
        }

        return out.toString();
    }

    
    public static String[] getObjectClasses() {
        // Built once and kept in the public static field. Later changes to jndi.user.objectclass
        // are ignored unless the field is reset to null. Tokens are not trimmed, so "top,
        // inetOrgPerson" gives " inetOrgPerson".
        if (objectClasses != null)
            return objectClasses;

        String classes = getUserObjectClasses();

        Vector v = new Vector();

        StringTokenizer st = new StringTokenizer(classes, JNDI_SEPARATOR);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            v.addElement(token);
        }
        
        objectClasses = new String[v.size()];
        v.copyInto(objectClasses);

        return objectClasses;
    }

    /**
     * Encodes a group name for use as a filter assertion value, treating
     * an escaped separator as the plain separator character.
     */
    private static String escapeNameValue(String name) {
        if (name == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Drops the backslash of "\," before escape() runs, since escape() would otherwise
            // turn it into "\5c". "Smith\,John" becomes "Smith,John", and a comma needs no
            // escaping in a filter.
            if (c == '\\' && i + 1 < name.length() && name.charAt(i + 1) == ',')
                continue;
            sb.append(c);
        }
        return escape(sb.toString());
    }

    /**
     *  Generate query string to return users for single group
     */
    public static String getStatement (String name, String value) {

        StringBuffer ldap = new StringBuffer();

        // Statement names are compared by reference, so a name built at run time does not match
        // even if it is an equal string. Any unmatched name yields "". The configured search
        // filter is wrapped in parentheses, so it must be written without outer ones. Example,
        // with defaults and objectclass mapped to itself: LOAD_ALL_GROUPS gives
        // "(&(objectclass=groupOfUniqueNames)(cn=*))" and ignores value.
        if (name == LOAD_ALL_GROUPS) {
            ldap.append("(&");
            String filter = JNDIDictionary.getGroupSearchFilter();
            if (filter != null)
                ldap.append("(").append(filter).append(")");
            ldap.append("(");
            ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
            ldap.append("=");
            ldap.append(getGroupSearchObjectClass());
            ldap.append(")(");
            ldap.append(getGroupRDNAttribute());
            ldap.append("=*");
            ldap.append("))");
        }
        else if (name == RELOAD_GROUP ||
                 name == LOAD_USER_IDS ||
                 name == LOAD_PARENT_IDS ||
                 name == LOAD_CHILD_IDS) {
            ldap.append("(&");
            String filter = JNDIDictionary.getGroupSearchFilter();
            if (filter != null)
                ldap.append("(").append(filter).append(")");
            ldap.append("(");
            ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
            ldap.append("=");
            ldap.append(getGroupSearchObjectClass());
            ldap.append(")(");
            ldap.append(getGroupAttribute(ATTR_GROUP_ID));
            ldap.append("=");
            ldap.append(escape(value));
            ldap.append("))");
        }
        else if (name == LOAD_PARENTS_BY_NAME ||
                 name == LOAD_CHILDREN_BY_NAME) {
            ldap.append("(&");
            String filter = JNDIDictionary.getGroupSearchFilter();
            if (filter != null)
                ldap.append("(").append(filter).append(")");
            ldap.append("(");
            ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
            ldap.append("=");
            ldap.append(getGroupSearchObjectClass());
            ldap.append(")(");
            ldap.append(getGroupRDNAttribute());
            ldap.append("=");
            // Only the part of value before the first unescaped comma is matched, with "\," turned
            // back into a plain comma. "Smith\,John,ou=Groups" is matched as "Smith,John".
            ldap.append(escapeNameValue(getStringBeforeSeparator(value)));
            ldap.append("))");
        }
        else if (name == LOAD_USER_NAMES) {
            ldap.append("(&");
            String filter = JNDIDictionary.getGroupSearchFilter();
            if (filter != null)
                ldap.append("(").append(filter).append(")");
            ldap.append("(");
            ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
            ldap.append("=");
            ldap.append(getGroupSearchObjectClass());
            ldap.append(")(");
            ldap.append(getGroupRDNAttribute());
            ldap.append("=");
            ldap.append(escapeNameValue(getStringBeforeSeparator(value)));
            ldap.append("))");
        }

        return ldap.toString();
    }

    /**
     *  Generate query string to return users for multiple groups
     */
    public static String getStatementForMultipleGroups(String name, Collection values) {

        StringBuffer ldap = new StringBuffer();
        ldap.append("(&");
        String filter = JNDIDictionary.getGroupSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");
        ldap.append("(");
        ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getGroupSearchObjectClass());
        ldap.append(")");
        // The OR wrapper is only added for two or more values, and one value gives a single
        // clause. An empty collection adds no clause, so the filter then matches every group of
        // the search object class. IDs {3, 7} with defaults give
        // "(&(objectclass=groupOfUniqueNames)(|(portaluid=3)(portaluid=7)))".
        if (values.size() > 1)
            ldap.append("(|");
        String attr = "";
        if (name.equals(LOAD_USER_IDS))
            attr = getGroupAttribute(ATTR_GROUP_ID);
        else if (name.equals(LOAD_USER_NAMES))
            attr = getGroupRDNAttribute();
        for (Iterator groupIDs = values.iterator(); groupIDs.hasNext(); ) {
            ldap.append("(");
            ldap.append(attr);
            ldap.append("=");
            // Values are cast to Integer for LOAD_USER_IDS and to String for LOAD_USER_NAMES. The
            // name is compared by reference here, so callers pass the constants.
            if (name == LOAD_USER_IDS)
                ldap.append(((Integer) groupIDs.next()).intValue());
            else if (name == LOAD_USER_NAMES)
                ldap.append(escapeNameValue(getStringBeforeSeparator((String)groupIDs.next())));
            ldap.append(")");
        }
        if (values.size() > 1)
            ldap.append(")");
        ldap.append(")");

        return ldap.toString();
    }


    /**
     *  Generate query string to return users for single field
     */
    public static String getStatementForUsersByField (String fieldName, String value, String operator) {
        // When isMicrosoftAD() is true, an '=' search for an empty value is replaced by a fixed
        // literal. It then only matches entries holding that exact text.
        if (isMicrosoftAD() && operator.equals(DEFAULT_QUERY_OPERATOR) && value.equals("")) {
            value = "WON'T RETURN ANYTHING";
        }

        StringBuffer ldap = new StringBuffer();
        // start query
        ldap.append("(&");

        String filter = JNDIDictionary.getUserSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");

        // attribute = value
        ldap.append("(");
        ldap.append(getUserAttribute(ATTR_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getUserSearchObjectClass());
        // "<>" becomes a negated equality "(!(f=v))", "start_with" becomes "f=v*", and "=*"
        // becomes "f=*v*". Any other operator, such as ">=", is copied verbatim. The field name is
        // escaped but not mapped through the schema. Example: ("sn", "Sm", "start_with") gives
        // "(&(objectclass=inetOrgPerson)(sn=Sm*))".
        if (operator.equals("<>"))
            ldap.append(")(!(");
        else
            ldap.append(")(");
        ldap.append(escape(fieldName));
        if (operator.equals("<>") || operator.equals("start_with"))
            ldap.append(DEFAULT_QUERY_OPERATOR);
        else
            ldap.append(operator);

        // For "=*", an empty value or "*" leaves "f=*", which is a presence test. For other
        // operators a lone "*" is kept unescaped, so "*" with "=" also tests presence.
        if (operator.equals("=*") || operator.equals("start_with")) {
            if (!value.equals("") && !value.equals("*"))
                ldap.append(escape(value)
			    + "*");
        } else
            ldap.append(value.equals("*")?"*":escape(value));

        if (operator.equals("<>"))
            ldap.append(")");

        ldap.append("))");

        return ldap.toString();
    }

    public static String getStatementForUsersByField (String fieldName, String value) {
        return getStatementForUsersByField (fieldName, value, DEFAULT_QUERY_OPERATOR);
    }

    /**
     * Queries for user by multiple fields (the configured user search attributes)
     */
    public static String getStatementForUsersByMultipleFields(String value) {
        // Each configured search attribute is mapped through the user schema and ORed as a
        // contains match. "jo" becomes "*jo*" on each one.
        String wildcard = "*" + escape(value) + "*";
        StringBuffer ldap = new StringBuffer();
        ldap.append("(&");
        String filter = JNDIDictionary.getUserSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");
        ldap.append("(");
        ldap.append(getUserAttribute(ATTR_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getUserSearchObjectClass());
        ldap.append(")(|");

        for (int i = 0; i < getUserSearchAttributes().length; i++)
            ldap.append("(").append(getUserAttribute(getUserSearchAttributes()[i])).append("=").append(wildcard).append(")");
        ldap.append("))");

        return ldap.toString();
    }

    /**
     * Generates the Query string to obtain all groups a user belongs to
     * The parameter 'userDn' is the user DN.
     */
    public static String getStatementForGroupsByID(String userDn) {
        StringBuffer ldap = new StringBuffer();
        ldap.append("(&");

        String filter = JNDIDictionary.getGroupSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");
        ldap.append("(");
        ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getGroupSearchObjectClass());
        ldap.append(")(");
        ldap.append(getGroupSearchAttribute());
        ldap.append("=");
        // escape() leaves commas alone but turns backslashes into "\5c", so a DN containing "\,"
        // is sent as "\5c,".
        ldap.append(escape(userDn));
        ldap.append("))");

        return ldap.toString();
    }

    /**
     * Generates the Query string to check if a user belongs to a particular group
     * defined by groupName
     */
    public static String getStatementForGroupByID(String groupName, String userDn) {
        StringBuffer ldap = new StringBuffer();
        ldap.append("(&");

        String filter = JNDIDictionary.getGroupSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");
        ldap.append("(");
        ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getGroupSearchObjectClass());
        ldap.append(")(");
        ldap.append(getGroupRDNAttribute());
        ldap.append("=");
        ldap.append(escape(groupName));
        ldap.append(")(");
        ldap.append(getGroupSearchAttribute());
        ldap.append("=");
        ldap.append(escape(userDn));
        ldap.append("))");
        
        return ldap.toString();
    }

    /**
     * Matches every group that carries an ID.
     */
    public static String getAllGroupRelations() {
        StringBuffer ldap = new StringBuffer();
        ldap.append("(&");

        String filter = JNDIDictionary.getGroupSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");
        ldap.append("(");
        ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getGroupSearchObjectClass());
        ldap.append(")(");
        ldap.append(getGroupAttribute(ATTR_GROUP_ID));
        ldap.append("=*))");

        return ldap.toString();
    }

    /**
     * Matches every group with at least one member.
     */
    public static String getAllRelations() {
        StringBuffer ldap = new StringBuffer();
        ldap.append("(&");

        String filter = JNDIDictionary.getGroupSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");
        ldap.append("(");
        ldap.append(getGroupAttribute(ATTR_GROUP_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getGroupSearchObjectClass());
        ldap.append(")(");
        ldap.append(getGroupSearchAttribute());
        ldap.append("=*))");

        return ldap.toString();
    }

    /** 
     * Generates the query string for finding users with a creation
     * date within range.
     */
    public static String getQueryForUsersByCreatedDate (String startDate, String endDate) {

        StringBuffer ldap = new StringBuffer();
        ldap.append("(&");

        String filter = JNDIDictionary.getUserSearchFilter();
        if (filter != null)
            ldap.append("(").append(filter).append(")");
			
        ldap.append("(");
        ldap.append(getUserAttribute(ATTR_OBJECTCLASS));
        ldap.append("=");
        ldap.append(getUserSearchObjectClass());
        ldap.append(")(");
        ldap.append(getUserAttribute(ATTR_CREATED_DATE));
        ldap.append(">=");
        // Both bounds are inclusive (>= and <=). The dates must be in the same form as the stored
        // created-date values.
        ldap.append(escape(startDate));
        ldap.append(")(");
        ldap.append(getUserAttribute(ATTR_CREATED_DATE));
        ldap.append("<=");
        ldap.append(escape(endDate));
        ldap.append("))");

        return ldap.toString();
    }
}
