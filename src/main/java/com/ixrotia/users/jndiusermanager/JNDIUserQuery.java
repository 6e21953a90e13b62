package com.ixrotia.users.jndiusermanager;

import com.ixrotia.cache.CacheAlreadyExistsException;
import com.ixrotia.cache.CacheException;
import com.ixrotia.cache.CacheFactory;
import com.ixrotia.cache.CacheManager;
import com.ixrotia.cache.CacheRegion;
import com.ixrotia.cache.CacheScheme;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.VectorUserSet;
import com.netscape.jndi.ldap.controls.LdapSortControl;
import com.netscape.jndi.ldap.controls.LdapSortKey;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import com.sun.jndi.ldap.ctl.SortControl;
import com.sun.jndi.ldap.ctl.SortKey;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

/**
 * Implementation of the UserQuery interface. Each getXXX method executes a JNDI query to the
 * LDAP server and returns a UserSet using information from the query results.
 **/
public class JNDIUserQuery implements UserQuery {
    /**
     * An instance keeps paging, sort, operator and retry state, and that state applies to every
     * query run through it.
     */
    private static final LogWrapper LOG = new LogWrapper(JNDIUserQuery.class, "com.ixrotia.users.jndiusermanager");
    protected int startHit = 1;
    protected int maxNumHits = -1;

    /**
     * The lock is static, so counting is serialised across all instances.
     */
    private static Object getNumUsersMutex = new Object();

    //variables to store and retrieve NumUsers from the cache
    private final static String NUM_USERS_CACHE_REGION_NAME_PREFIX = "epi:jndiusermanager.jndiuserquery.num_users_cache";
    private final static String NUM_USERS_CACHE_KEY = "NUM_USERS";
    private static CacheFactory numUsersCacheFactory;
    private static CacheRegion numUsersCacheRegion;
    private static CacheScheme numUsersCacheScheme;


    private static final Map queryOperatorsToJNDIOperators = new HashMap();
    private static final Map propertyIDsToUserColumnNames = new HashMap();
    /**
     * An empty column together with ascending order means no sort control is sent.
     */
    private static final String defaultSortByUserColumn = "";
    private static final String defaultSortOrder = "SORT_ASCENDING";
    private String currentJNDIOperator = EQUALS_OPERATOR;
    protected String currentSortOrder = "SORT_ASCENDING";
    protected String currentSortByUserColumn = defaultSortByUserColumn;

    //constant defining scalability aspect
    //Max retry to run ldap queries if it fails
    private int searchRetry = 0;
    /**
     * This is read once when the class loads.
     */
    private static final int MAX_RETRIES = StringUtils.getInt(JNDIDictionary.getSearchRetries());
    //in millisec - delay between 2 queries if 1st failed
    private static final int RETRIES_DELAY = StringUtils.getInt(JNDIDictionary.getSearchRetriesDelay());
    //Max number of entries to return when retrieving users by multiple group id
    private static final int MAX_ENTRIES = StringUtils.getInt(JNDIDictionary.getGroupUsersOnequeryMaxentries());
    //variables to retrieve MaxPageSize from the Active Directory server
    //for paged results
    private static final String maxPageSizeEntry = JNDIDictionary.getMaxPageSizeRDN();
    private static final String maxPageSizeAttribute = JNDIDictionary.getMaxPageSizeAttribute();
    private static final int defaultMaxPageSize = JNDIDictionary.getMaxPageSize();
    /**
     * Shared by all instances. 0 means the value has not been read yet.
     */
    private static int maxPageSize = 0;

    private static final boolean debug = JNDIDictionary.getDebug().equals("true") ? true : false;

    //do we want to run just one query instead of one query per user
    private static boolean RUN_ONE_QUERY = JNDIDictionary.getGroupUsersOnequery().equals("true") ? true : false;
    //when running one query, append the OU of the user to the user RDN
    private static boolean RUN_ONE_QUERY_FILTER_OU = JNDIDictionary.getGroupUsersOnequeryFilterOU().equals("true") ? true : false;

    /**
     * When false, incrNumUsers and decrNumUsers do not change the cached count.
     */
    private static boolean updateNumUsersCache = JNDIDictionary.getUserCountUpdate().equals("true") ? true : false;

    private JNDIUserManager manager;

    protected static final String EQUALS_OPERATOR = "=";
    protected static final String DOES_NOT_EQUAL_OPERATOR = "<>";
    protected static final String LIKE_OPERATOR = "=*";
    protected static final String START_WITH_OPERATOR = "start_with";
    /**
     * BEFORE and LESS_THAN share "<=", and AFTER and GREATER_THAN share ">=". Code that compares
     * currentJNDIOperator cannot tell them apart, so greater-than gets the after date range.
     */
    protected static final String BEFORE_OPERATOR = "<=";
    protected static final String AFTER_OPERATOR = ">=";
    protected static final String GREATER_THAN_OPERATOR = ">=";
    protected static final String LESS_THAN_OPERATOR = "<=";

    static {
        queryOperatorsToJNDIOperators.put("equals", EQUALS_OPERATOR);
        queryOperatorsToJNDIOperators.put("does-not-equal", DOES_NOT_EQUAL_OPERATOR);
        queryOperatorsToJNDIOperators.put("like", LIKE_OPERATOR); //TODO: is this ok?? StartsWith may not be right either?
        queryOperatorsToJNDIOperators.put("start-with", START_WITH_OPERATOR);
        queryOperatorsToJNDIOperators.put("before", BEFORE_OPERATOR);
        queryOperatorsToJNDIOperators.put("after", AFTER_OPERATOR);
        queryOperatorsToJNDIOperators.put("greater-than", GREATER_THAN_OPERATOR); //TODO: Does this really work?
        queryOperatorsToJNDIOperators.put("less-than", LESS_THAN_OPERATOR); //TODO: Does this really work?

        propertyIDsToUserColumnNames.put("id", JNDIDictionary.getUserAttribute("portaluid"));
        propertyIDsToUserColumnNames.put("username", JNDIDictionary.getUserAttribute("uid"));
        propertyIDsToUserColumnNames.put("email", JNDIDictionary.getUserAttribute("mail"));
        propertyIDsToUserColumnNames.put("firstname", JNDIDictionary.getUserAttribute("givenname"));
        propertyIDsToUserColumnNames.put("middlename", JNDIDictionary.getUserAttribute("middlename"));
        propertyIDsToUserColumnNames.put("lastname", JNDIDictionary.getUserAttribute("sn"));
        propertyIDsToUserColumnNames.put("domain", JNDIDictionary.getUserAttribute("domain"));
        propertyIDsToUserColumnNames.put("alt_domain", JNDIDictionary.getUserAttribute("altdomain"));
        propertyIDsToUserColumnNames.put("language", JNDIDictionary.getUserAttribute("language"));
        propertyIDsToUserColumnNames.put("gender", JNDIDictionary.getUserAttribute("gender"));
        propertyIDsToUserColumnNames.put("dob", JNDIDictionary.getUserAttribute("dob"));
        propertyIDsToUserColumnNames.put("address1", JNDIDictionary.getUserAttribute("street"));
        propertyIDsToUserColumnNames.put("city", JNDIDictionary.getUserAttribute("l"));
        propertyIDsToUserColumnNames.put("state", JNDIDictionary.getUserAttribute("st"));
        propertyIDsToUserColumnNames.put("zip", JNDIDictionary.getUserAttribute("postalcode"));
        propertyIDsToUserColumnNames.put("country", JNDIDictionary.getUserAttribute("c"));
        propertyIDsToUserColumnNames.put("employer", JNDIDictionary.getUserAttribute("employer"));
        propertyIDsToUserColumnNames.put("day_phone", JNDIDictionary.getUserAttribute("telephonenumber"));
        propertyIDsToUserColumnNames.put("night_phone", JNDIDictionary.getUserAttribute("homephone"));
        propertyIDsToUserColumnNames.put("mobile_phone", JNDIDictionary.getUserAttribute("mobile"));
        propertyIDsToUserColumnNames.put("fax_phone", JNDIDictionary.getUserAttribute("facsimiletelephonenumber"));
        propertyIDsToUserColumnNames.put("timezone", JNDIDictionary.getUserAttribute("timezone"));
        propertyIDsToUserColumnNames.put("created_date", JNDIDictionary.getUserAttribute("portalcreateddate"));
    }

    /**
     * Default constructor
     */
    public JNDIUserQuery(){;}

    /**
     * Constructor
     * @param manager instance of the UserManager associated with this JNDIUserQuery
     */
    public JNDIUserQuery(JNDIUserManager manager) {
        this.manager = manager;
    }

    /**
     * Returns the UserManager associated with this UserQuery
     * @return the UserManager
     */
    public JNDIUserManager getUserManager() {
        return manager;
    }

    /**
     * Sets how many results the JNDIUserQuery should return. To un-set all value
     * for "max num hits" set "max num hits" to -1.
     * @param maxNumHits the max number of hits
     */
    public void setMaxNumHits(int maxNumHits) {
        // Any negative value is stored as -1, meaning no limit. 0 is kept as 0.
        this.maxNumHits = maxNumHits >= 0 ? maxNumHits : -1;
        LOG.debug("JNDIUserQuery.setMaxNumHits: maxNumHits = " + this.maxNumHits );
    }

    /**
     * Returns the value set by the setMaxNumHits method.
     * @return the max number of hits to return for a given query
     */
    public int getMaxNumHits() {
        return maxNumHits;
    }

    /**
     * Sets the first hit in the query result that will be returned by the JNDIUserQuery.
     * By default, startHit is 1.
     * @param startHit the first hit that will be returned
     */
    public void setStartHit(int startHit) {
        // Hits are counted from 1, so 0 and negative values become 1.
        this.startHit = startHit > 0 ? startHit : 1;
        LOG.debug("JNDIUserQuery.setStartHit: startHit = " + this.startHit);
    }

    /**
     * Returns the value set by the setStartHit method.
     * @return the first hit that will be returned
     */
    public int getStartHit() {
        return startHit;
    }

    /**
     * Count limit that covers the whole requested page, because the directory always returns from
     * the first entry. startHit 11 with maxNumHits 10 gives 20, and adjustUserSet then skips the
     * first 10. Only used when maxNumHits is not -1.
     */
    protected int getHighestResultNum() {
        return startHit + maxNumHits - 1;
    }

    /**
     * Moves the set past the startHit - 1 entries before the requested first hit. With startHit 1
     * the set is left as it is. The set must not be null.
     */
    protected void adjustUserSet(UserSet userSet) {
        if (startHit > 1) userSet.next(startHit - 1);
    }

    /**
     * Retrieves all users.
     * @return UserSet containing all users
     */
    public UserSet getAllUsers() {
        long start = 0L;
        long elapsed = 0L;
        UserSet ret = null;

        if ( debug == true && LOG.willLogAtLevel( LogWrapper.DEBUG ) ) {
            start = System.currentTimeMillis();
            LOG.debug( "JNDIUserQuery.getAllUsers: called" );
        }
        // A wildcard on the lookup attribute matches every entry that has it. maxNumHits and
        // startHit still apply.
        ret = getUsersByField(JNDIDictionary.getLookupAttribute(),"*");
        // Added to print the elapsed time
        if ( debug == true && LOG.willLogAtLevel( LogWrapper.DEBUG ) ) {
            elapsed = System.currentTimeMillis() - start ;
            LOG.debug( "JNDIUserQuery.getAllUsers: took " + elapsed + " ms" );
        }
        return ret;
    }


    //start: methods to manage cache to keep track of NumUsers
    //whenever a user is added or deleted, the cached user count is adjusted

    /**
     * Get a Cache Region to store NumUsers
     */
    private CacheRegion getCacheRegion(){
        boolean isDistributed = true;
        boolean isPassivated = true;

        // The cache fields are static, so all instances share one region, and it is set up once
        // per class load. The key is invalidated at that moment so that a count left in a region
        // that already existed is not reused.
        if ( numUsersCacheFactory == null ) {
            numUsersCacheFactory = CacheManager.getDefaultCacheFactory();
            numUsersCacheScheme = new CacheScheme( isDistributed, isPassivated );
            try {
                //create a cache region each time the app is restarted
                numUsersCacheRegion = numUsersCacheFactory.defineCacheRegion( NUM_USERS_CACHE_REGION_NAME_PREFIX, numUsersCacheScheme );
            } catch ( CacheAlreadyExistsException e ) {
                //the region was already defined, reuse it
                LOG.debug("JNDIUserQuery.getCacheRegion: NumUsers cache already exists, calls get");
                numUsersCacheRegion = numUsersCacheFactory.getCacheRegion( NUM_USERS_CACHE_REGION_NAME_PREFIX );
            }
            //the first time we create the cache we need to invalidate
            LOG.debug("JNDIUserQuery.getCacheRegion: invalidate NumUsers cache");
            numUsersCacheRegion.invalidate(NUM_USERS_CACHE_KEY);
        }
        LOG.debug("JNDIUserQuery.getCacheRegion: return region x NumUsers cache");
        return numUsersCacheRegion;
    }

    /**
     * Increase numUsers stored in cache by 1
     */
    protected void incrNumUsers() {
        int value=0;
        // With user count updates off, the cached value is left alone until its TTL ends.
        if ( updateNumUsersCache ) {
          synchronized (getNumUsersMutex) {
            String oldvalue = getCacheNumUsers();
            // An empty cache is filled by a full count instead of starting from 1. The count
            // reflects the directory as it is at that moment.
            if ( oldvalue == null ) {
                //nothing cached yet: count the users, which also fills the cache
                getNumUsers();
            } else {
                // The cache holds the count as a string; "41" becomes 42 here.
                value = StringUtils.getInt(oldvalue)+1;
                setCacheNumUsers(value);
            }
          }
        }else {
            LOG.debug("JNDIUserQuery.incrNumUsers(): do nothing");
        }
    }

    /**
     * Decrease numUsers stored in cache by 1
     */
    protected void decrNumUsers() {
        int value=0;
        if ( updateNumUsersCache ) {
          synchronized (getNumUsersMutex) {
            String oldvalue = getCacheNumUsers();
            if ( oldvalue == null ) {
                //nothing cached yet: count the users, which also fills the cache
                getNumUsers();
            } else {
                // "0" gives -1 here, which setCacheNumUsers stores as 0.
                value = StringUtils.getInt(oldvalue)-1;
                setCacheNumUsers(value);
            }
          }
        }else {
            LOG.debug("JNDIUserQuery.decrNumUsers(): do nothing");
        }
    }

    /**
    * get NumUsers in the cache
    * @return value as read in the cache, or null if not cached
    */
    synchronized private String getCacheNumUsers() {
        String value = (String) getCacheRegion().get(NUM_USERS_CACHE_KEY);
        LOG.debug("JNDIUserQuery.getCacheNumUsers: return " +value+ " from NumUsers cache");
        return value;
    }

    /**
    * Set value for numUsers in the cache with the configured user count timeout
    */
    synchronized private void setCacheNumUsers(int value) {
        // A configured timeout of -1 is not passed to the cache. It is replaced by the fixed TTL
        // below.
        long TTL = JNDIDictionary.getUserCountTimeout();
        if (TTL == -1 )
            TTL = 693628928L;

        CacheRegion region = getCacheRegion();
        // Negative counts, for example from a decrement on 0, are stored as 0.
        if (value<0) {
            LOG.debug("JNDIUserQuery.setCacheNumUsers: value was " +value+ " set to 0");
            value=0;
        }
        try {
            // The count is stored as a string. Readers parse it with StringUtils.getInt.
            region.put(NUM_USERS_CACHE_KEY, ""+value, TTL);
            LOG.debug("JNDIUserQuery.setCacheNumUsers: wrote("+value+") in NumUsers cache, TTL("+TTL+")");
        } catch ( CacheException e ) {
            LOG.error("JNDIUserQuery.setCacheNumUsers: error writing to NumUsers cache",e);
        }
    }

    //end methods to manage cache to keep track of NumUsers

    /**
     * Retrieves number of users in the system. If the number is not cached, it is computed by
     * searching all user contexts and counting the results, which may take a while if there
     * are lots of users in the system.
     * @return the number of users in the system, or -1 if counting is disabled
     */
    public int getNumUsers() {
        long startTime = System.currentTimeMillis();
        long endTime = -1;
        int count = 0;
        JNDIUserSet users;
        String oldcount;
        int retCount = -1;
        // A user count timeout of 0 turns counting off. The method then returns -1 without reading
        // or writing the cache.
        if (  JNDIDictionary.getUserCountTimeout() != 0 ){
            //do not do concurrent calls to this method
            synchronized (getNumUsersMutex) {
                // The mutex is static, so only one count runs at a time across all instances. A
                // caller that waited finds the count cached and does not count again.
                oldcount = getCacheNumUsers();
                if ( oldcount == null ) {
                    LOG.info("JNDIUserQuery.getNumUsers: counting users in the system");
                    // The search returns no attributes, so only the entries are walked.
                    users = getUsers();
                    if (users == null) return retCount;
                    while (users.hasNext()) {
                        users.next();
                        count++;
                        if (count % 10000 == 0)
                            LOG.debug("JNDIUserQuery.getNumUsers: count = " + count);
                    }
                    users.close();

                    // The count is cached with the configured timeout. A failed write is only
                    // logged, and this call still returns the fresh count.
                    setCacheNumUsers(count);
                    retCount = count;
                    endTime = System.currentTimeMillis();
                    LOG.info("JNDIUserQuery.getNumUsers: users["+retCount+"] took " + (endTime - startTime) + " ms");
                }else {
                    retCount = StringUtils.getInt(oldcount);
                    LOG.debug("JNDIUserQuery.getNumUsers: found number of users["+retCount+"] in the cache");
                }
            }
        }else {
            LOG.info("JNDIUserQuery.getNumUsers: counting users in the system is disabled, will return -1");
        }

        return retCount;
    }


    /**
     * Search used only for counting: every entry that has the lookup attribute, with no attributes
     * and no objects returned. It returns null after a timeout or naming error.
     */
    private JNDIUserSet getUsers() {
        String searchFilter=JNDIDictionary.getStatementForUsersByField(JNDIDictionary.getLookupAttribute(), "*");
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[]{});
        controls.setReturningObjFlag(false);
        boolean isBadContext = false;
        DirContext context = null;

        try {
            context = getUserManager().getContext();
            NamingEnumeration enumeration = null;

            // When realms are checked by hand and there are several user contexts, one search from
            // the context root replaces the per-context searches.
            String[] domains;
            if ( JNDIDictionary.manuallyCheckRealm() &&
                 JNDIDictionary.getUserContexts().length > 1 ) {
                 domains = new String[] { "" };
            } else {
                 domains = JNDIDictionary.getUserContexts();
            }

            // Active Directory counts are read page by page, with the page size from
            // getMaxPageSize.
            if ( JNDIDictionary.isMicrosoftAD() ) {
                PagedResultsControl pageControl = null;
                try {
                    pageControl = new PagedResultsControl(getMaxPageSize());
                        LOG.debug("JNDIUserQuery.getUsers: MaxPageSize -> setting page control");
                        ((LdapContext)context).setRequestControls(new Control[]{pageControl});
                } catch(IOException e) {
                        LOG.debug("JNDIUserQuery.getUsers: MaxPageSize -> IOException -> no paging");
                }
            }

            enumeration = JNDIUtils.search(context, domains, searchFilter, controls);
            JNDIQuery query = new JNDIQuery(enumeration, domains, searchFilter, controls, context);
            String baseDN = JNDIUtils.getNameInNamespace(context).toLowerCase();
            LOG.info("JNDIUserQuery.getUsers: baseDN(" + baseDN + ")");
            return  (JNDIUserSet)makeUserSet(query);
        } catch (TimeoutException e){
            isBadContext=true;
            LOG.error("JNDIUserQuery.getUsers: looking for ["+searchFilter+"]",e);
            return null;
        } catch (NamingException e){
            isBadContext=true;
            LOG.error("JNDIUserQuery.getUsers: looking for ["+searchFilter+"]",e);
            return null;
        } finally {
            // On success with Active Directory the context is left open. It was handed to the
            // JNDIQuery along with its paged results control.
            if (context!=null) {
                if(!isBadContext) {
                    if ( ! JNDIDictionary.isMicrosoftAD() ) {
                        getUserManager().closeContext(context);
                    }
                }else
                    getUserManager().closeBadContext(context);
            }
        }
    }


    /**
     * Retrieves the administrator users, whose DNs are returned by the user manager's admin DNs attribute.
     * @return UserSet containing administrator users
     */
    public UserSet getAdminUsers() {
        // Each admin DN is reduced to its RDN value and looked up through the RDN attribute. If
        // the directory gives no user, the SQL manager is asked by user name. Non-string values
        // are skipped. The result is paged with adjustUserSet, and a NamingException returns null.
        try {
            Attribute adminDNs = getUserManager().getAdminDNs();
            Vector users = new Vector();
            for(int i=0 ; i<adminDNs.size() ; i++){
                Object entry = adminDNs.get(i);
                if(null != entry && entry instanceof String){
                    CompoundName dn = new CompoundName((String) entry, JNDIDictionary.syntax);
                    String name;
                    if (dn.size() > 1)
                        name = JNDIDictionary.getRdn(dn);
                    else
                        name = dn.toString();
                    // Keeps the text after the first '='; for the RDN cn=admin that is admin. A DN
                    // with one component is used whole. A name with no '=' is logged and skipped.
                    int index = name.indexOf("=");
                    if (index>=0 && index<name.length()){
                        name = name.substring(index + 1);
                        LOG.debug("JNDIUserQuery.getAdminUsers: looking up " + name + " with " + JNDIDictionary.getRDNAttribute());
                        int savedStartHit = startHit;
                        startHit = 1;
                        UserSet tmpUsers;
                        try {
                            tmpUsers = getUsersByField(JNDIDictionary.getRDNAttribute(), name);
                        } finally {
                            startHit = savedStartHit;
                        }
                        User u = manager.getFirstUser(tmpUsers);
                        // The lookup set is closed once its first user has been taken.
                        if(tmpUsers!=null)
                            tmpUsers.close();
                        if (u == null)
                            u = manager.sqlManager.getUserFromUserName(name);
                        LOG.debug("JNDIUserQuery.getAdminUsers: admin: " + name + " user: " + u);
                        if(u != null){
                            users.addElement(u);
                        }
                    } else {
                        LOG.debug("JNDIUserQuery.getAdminUsers: bad name: " + name);
                    }
                }
            }
            UserSet adjust = new VectorUserSet(users);
            adjustUserSet(adjust);
            return adjust;
        } catch (NamingException e) {
            LOG.error("JNDIUserQuery.getAdminUsers: error", e);
            return null;
        }
    }

    /**
     * Retrieves users with the given language setting.
     * @param language the language assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByLanguage(String language) {
        return getUsersByField(JNDIDictionary.getUserAttribute("language"), language);
    }

    /**
     * Retrieves users with the given language setting who are members of one of the specified user groups.
     * @param language the language assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByLanguageAndGroupMembership(String language, Collection groupIDs) {
        return getUsersByField(JNDIDictionary.getUserAttribute("language"), language, groupIDs);
    }

    /**
     * Retrieves users with the given first address line setting.
     * @param address1 the first address line assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByAddress1(String address1) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("street"), address1);
    }

    /**
     * Retrieves users with the given first address line setting who are members of one of the specified user groups.
     * @param address1 the first address line assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByAddress1AndGroupMembership(String address1, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("street"), address1, groupIDs);
    }

    /**
     * Retrieves users with the given second address line setting.
     * @param address2 the second address line assigned to the user's account
     * @return always null, the second address line is not searchable
     */
    public UserSet retrieveUsersByAddress2(String address2) {
		return null;
    }

    /**
     * Retrieves users with the given second address line setting who are members of one of the specified user groups.
     * @param address2 the second  address line assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return always null, the second address line is not searchable
     */
    public UserSet retrieveUsersByAddress2AndGroupMembership(String address2, Collection groupIDs) {
	    return null;
    }

    /**
     * Retrieves users with the given city setting.
     * @param city the city assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByCity(String city) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("l"), city);
    }

    /**
     * Retrieves users with the given city setting who are members of one of the specified user groups.
     * @param city the city assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByCityAndGroupMembership(String city, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("l"), city, groupIDs);
    }

    /**
     * Retrieves users with the given state setting.
     * @param state the state assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByState(String state) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("st"), state);
    }

    /**
     * Retrieves users with the given state setting who are members of one of the specified user groups.
     * @param state the state assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByStateAndGroupMembership(String state, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("st"), state, groupIDs);
    }

    /**
     * Retrieves users with the given country setting.
     * @param country the country assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByCountry(String country) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("c"), country);
    }

    /**
     * Retrieves users with the given country setting who are members of one of the specified user groups.
     * @param country the country assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByCountryAndGroupMembership(String country, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("c"), country, groupIDs);
    }

    /**
     * Retrieves users with the given zip code setting.
     * @param zipCode the zip code assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByZipCode(String zipCode) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("postalcode"), zipCode);
    }

    /**
     * Retrieves users with the given zip code setting who are members of one of the specified user groups.
     * @param zipCode the zip code assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByZipCodeAndGroupMembership(String zipCode, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("postalcode"), zipCode, groupIDs);
    }

    /**
     * Retrieves users with the given employer setting.
     * @param employer the employer assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByEmployer(String employer) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("employer"), employer);
    }

    /**
     * Retrieves users with the given employer setting who are members of one of the specified user groups.
     * @param employer the employer assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByEmployerAndGroupMembership(String employer, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("employer"), employer, groupIDs);
    }

    /**
     * Retrieves users with the given day phone number setting.
     * @param dayPhone the day phone number assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByDayPhone(String dayPhone) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("telephonenumber"), dayPhone);
    }

    /**
     * Retrieves users with the given day phone number setting who are members of one of the specified user groups.
     * @param dayPhone the day phone number assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByDayPhoneAndGroupMembership(String dayPhone, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("telephonenumber"), dayPhone, groupIDs);
    }

    /**
     * Retrieves users with the given night phone number setting.
     * @param nightPhone the night phone number assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByNightPhone(String nightPhone) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("homephone"), nightPhone);
    }

    /**
     * Retrieves users with the given night phone number setting who are members of one of the specified user groups.
     * @param nightPhone the night phone number assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByNightPhoneAndGroupMembership(String nightPhone, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("homephone"), nightPhone, groupIDs);
    }

    /**
     * Retrieves users with the given fax setting.
     * @param fax the fax number assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByFax(String fax) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("facsimiletelephonenumber"), fax);
    }

    /**
     * Retrieves users with the given fax setting who are members of one of the specified user groups.
     * @param fax the fax number assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByFaxAndGroupMembership(String fax, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("facsimiletelephonenumber"), fax, groupIDs);
    }

    /**
     * Retrieves users with the given first name setting.
     * @param firstName the first name assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByFirstName(String firstName) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("givenname"), firstName);
    }

    /**
     * Retrieves users with the given first name setting who are members of one of the specified user groups.
     * @param firstName the first name assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByFirstNameAndGroupMembership(String firstName, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("givenname"), firstName, groupIDs);
    }

    /**
     * Retrieves users with the given middle name setting.
     * @param middleName the middle name assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByMidName(String middleName) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("middlename"), middleName);
    }

    /**
     * Retrieves users with the given middle name setting who are members of one of the specified user groups.
     * @param middleName the middle name assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByMidNameAndGroupMembership(String middleName, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("middlename"), middleName, groupIDs);
    }

    /**
     * Retrieves users with the given last name setting.
     * @param lastName the last name assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByLastName(String lastName) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("sn"), lastName);
    }

    /**
     * Retrieves users with the given last name setting who are members of one of the specified user groups.
     * @param lastName the last name assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByLastNameAndGroupMembership(String lastName, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("sn"), lastName, groupIDs);
    }

    /**
     * Retrieves users with the given email address setting.
     * @param email the email address assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByEMail(String email) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("mail"), email);
    }

    /**
     * Retrieves users with the given email address setting who are members of one of the specified user groups.
     * @param email the email address assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByEMailAndGroupMembership(String email, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("mail"), email, groupIDs);
    }

    /**
     * Retrieves users with the given portal owner id setting.
     * @param id the portal owner id assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByOwnerID(int id) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("portalowner"), String.valueOf(id));
    }

    /**
     * Retrieves users with the given primary group id setting.
     * @param primaryGroup the primary group id assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByPrimaryGroup(int primaryGroup) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("primarygroup"), String.valueOf(primaryGroup));
    }

    /**
     * Retrieves users with the given alternate domain setting.
     * @param alternateDomain the alternate domain assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByAlternateDomain(String alternateDomain) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("altdomain"), alternateDomain);
    }

    /**
     * Retrieves users with the given alternate domain setting who are members of one of the specified user groups.
     * @param alternateDomain the alternate domain assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByAlternateDomainAndGroupMembership(String alternateDomain, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("altdomain"), alternateDomain, groupIDs);
    }

    /**
     * Retrieves users with the given gender setting.
     * @param gender the gender assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByGender(String gender) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("gender"), gender);
    }

    /**
     * Retrieves users with the given gender setting who are members of one of the specified user groups.
     * @param gender the gender assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByGenderAndGroupMembership(String gender, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("gender"), gender, groupIDs);
    }

    /**
     * Retrieves users with the given date of birth setting.
     * @param DOB the date of birth assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByDateOfBirth(String DOB) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("dob"), DOB);
    }

    /**
     * Retrieves users with the given date of birth setting who are members of one of the specified user groups.
     * @param DOB the date of birth assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByDateOfBirthAndGroupMembership(String DOB, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("dob"), DOB, groupIDs);
    }

    /**
     * Retrieves users with the given mobile phone setting.
     * @param mobilePhone the mobile phone assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByMobilePhone(String mobilePhone) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("mobile"), mobilePhone);
    }

    /**
     * Retrieves users with the given mobile phone setting who are members of one of the specified user groups.
     * @param mobilePhone the mobile phone assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByMobilePhoneAndGroupMembership(String mobilePhone, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("mobile"), mobilePhone, groupIDs);
    }

    /**
     * Retrieves users with the given time zone setting.
     * @param timeZone the time zone id assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByTimeZone(int timeZone) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("timezone"), String.valueOf(timeZone));
    }

    /**
     * Retrieves users with the given time zone setting who are members of one of the specified user groups.
     * @param timeZone the time zone id assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByTimeZoneAndGroupMembership(int timeZone, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("timezone"), String.valueOf(timeZone), groupIDs);
    }

    /**
     * Retrieves users with the given domain setting.
     * @param domain the domain assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByDomain(String domain) {
	    // The domain name is first turned into its user context, and that context is the value
	    // matched.
	    return getUsersByField(JNDIDictionary.getUserAttribute("domain"), JNDIDictionary.getUserContext(domain));
    }

    /**
     * Retrieves users with the given domain setting who are members of one of the specified user groups.
     * @param domain the domain assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByDomainAndGroupMembership(String domain, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("domain"), JNDIDictionary.getUserContext(domain), groupIDs);
    }

    /**
     * Retrieves the users with the given user name setting.
     * @param userName the user name assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByUserName(String userName) {
	    return getUsersByField(JNDIDictionary.getLookupAttribute(), userName);
    }

    /**
     * Retrieves the users with the given user name setting who are members of one of the specified user groups.
     * @param userName the user name assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByUserNameAndGroupMembership(String userName, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getLookupAttribute(), userName, groupIDs);
    }

    /**
     * Retrieves users with the given id setting.
     * @param id the id assigned to the user's account
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByID(int id) {
	    // Numeric IDs are matched as decimal strings.
	    return getUsersByField(JNDIDictionary.getUserAttribute("portaluid"), String.valueOf(id));
    }

    /**
     * Retrieves users with the given id setting who are members of one of the specified user groups.
     * @param id the id assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByIDAndGroupMembership(int id, Collection groupIDs) {
	    return getUsersByField(JNDIDictionary.getUserAttribute("portaluid"), String.valueOf(id), groupIDs);
    }

    /*
     * Sets the user property by which the returned UserSet will be sorted.
     * @param propertyID the PROPERTY_ID_* constant matching the user property by which results will be sorted
     */
    public void setPropertyToSortBy(String propertyID) {
        // An unknown ID throws before any state changes. The stored column is the LDAP attribute
        // name from the dictionary.
        if(!propertyIDsToUserColumnNames.containsKey(propertyID)) throw new IllegalArgumentException("Cannot sort by unknown property " + propertyID);
        currentSortByUserColumn = (String)propertyIDsToUserColumnNames.get(propertyID);
        LOG.debug("JNDIUserQuery.setPropertyToSortBy: " + currentSortByUserColumn);
    }

    /**
     * Sets the sort order for the returned UserSet. Valid values are the
     * SORT_ASCENDING and SORT_DESCENDING constants.
     * @param sortOrder the sort order for the returned UserSet
     */
    public void setSortOrder(String sortOrder) {
        if(sortOrder == null || (!sortOrder.equals("SORT_ASCENDING") && !sortOrder.equals("SORT_DESCENDING"))) {
            throw new IllegalArgumentException("Invalid sort order, " + sortOrder);
        }
        currentSortOrder = sortOrder;
        LOG.debug("JNDIUserQuery.setSortOrder: " + currentSortOrder);
    }

    /**
     * Sets the operator for the query. The query operator defines an active relationship between the
     * specified property and the given value. By default, the equals operator is used.
     * @param queryOperator the query operator
     */
    public void setQueryOperator(String queryOperator) {
        if(queryOperator == null || (
                !queryOperator.equals("equals")
                && !queryOperator.equals("does-not-equal")
                && !queryOperator.equals("like")
                && !queryOperator.equals("start-with")
                && !queryOperator.equals("before")
                && !queryOperator.equals("after")
                && !queryOperator.equals("greater-than")
                && !queryOperator.equals("less-than")
        )) {
            throw new IllegalArgumentException("Query operator not supported, " + queryOperator);
        }
        // Only the eight names checked above reach this point, so the lookup never returns null.
        currentJNDIOperator = (String)queryOperatorsToJNDIOperators.get(queryOperator);
        LOG.debug("JNDIUserQuery.setQueryOperator: " + queryOperator);
    }

    /**
     * Both bounds go into the filter as decimal epoch milliseconds, and they depend on the
     * operator set on this instance.
     */
    private String getQueryForUsersByCreatedDate(Date date) {
        String startDate = new Long(setStartDateForCreatedDateQuery(date).getTime()).toString();
        String endDate = new Long(setEndDateForCreatedDateQuery(date).getTime()).toString();
        return JNDIDictionary.getQueryForUsersByCreatedDate(startDate,endDate);
    }

    /**
     * Retrieves users with the given created date setting.
     * @param date the created date the assigned to the user's account
     * @return UserSet containing the retrieved users
     */

    public UserSet retrieveUsersByCreatedDate(Date date) {
	    // Get ldap to search for
	    String ldap = getQueryForUsersByCreatedDate(date);
	    // execute the query and get the users.
	    return getUsers(ldap);
    }

    /**
     * Retrieves users with the given created date setting who are members of one of the specified user groups.
     * @param date the created date the assigned to the user's account
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return UserSet containing the retrieved users
     */

    public UserSet retrieveUsersByCreatedDateAndGroupMembership(Date date, Collection groupIDs) {
	    // Get ldap to search for
	    String ldap = getQueryForUsersByCreatedDate(date);
	    // execute the query and get the users.
	    return getUsers(ldap, groupIDs);
    }


    /**
     * Retrieves users with the given created date setting who are members of one of the specified user groups.
     * @param date the created date the assigned to the user's account
     * @param groupID an Integer representing a group which the user must be a member
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByCreatedDateAndGroupMembership(Date date, int groupID) {
	    // date must not be null, because it is written to the log.
	    LOG.debug("JNDIUserQuery.retrieveUsersByCreatedDateAndGroupMembership: group id " + groupID + " date " + " [" + date.toString() + "]");
	    UserSet resultSet = new JNDIUserSet();
	    // For now, just call the method that takes a collection of groups.
	    // this would return loads of users & hence would be slow.
	    Collection groupIDs = new HashSet();
	    groupIDs.add(new Integer(groupID));
	    resultSet = retrieveUsersByCreatedDateAndGroupMembership(date, groupIDs);
	    LOG.debug("JNDIUserQuery.retrieveUsersByCreatedDateAndGroupMembership: done with group id " + groupID);
	    return resultSet;
    }

    /**
     * Executes a JNDI query using the given fieldName and value. The fieldName corresponds to a field specified as an attribute of the "user.attribute"
     * property defined in the jndiusermanager.properties file. The fieldName may be composed of one or more of these fields, separated by a comma.
     * @param fieldName comma-separated attribute(s) corresponding to a user field
     * @param value the value entered as a query parameter
     * @return the set of matching users
     */
    public UserSet getUsersByField(String fieldName, String value) {
	    // Get ldap to search for
	    String ldap = JNDIDictionary.getStatementForUsersByField(fieldName, value, currentJNDIOperator);
	    // execute the query and get the users.
	    return getUsers(ldap);
    }

    /**
     * Executes a JNDI query using the given fieldName and value. The fieldName corresponds to a field specified as an attribute of the "user.attribute"
     * property defined in the jndiusermanager.properties file. The fieldName may be composed of one or more of these fields, separated by a comma.
     * @param fieldName attribute corresponding to a user field
     * @param value the value entered as a query parameter
     * @param domain the name of the domain or user context
     * @return the set of matching users
     */
    public UserSet getUsersByField(String fieldName, String value, String domain) {
	    // Get ldap to search for
	    String ldap = JNDIDictionary.getStatementForUsersByField(fieldName, value, currentJNDIOperator);
	    // execute the query and get the users.
	    return getUsers(ldap,JNDIDictionary.getUserContext(domain));
    }

    /**
     * Executes a JNDI query using the given fieldName and value. The fieldName corresponds to a field specified as an attribute of the "user.attribute"
     * property defined in the jndiusermanager.properties file. The fieldName may be composed of one or more of these fields, separated by a comma.
     * @param fieldName attribute corresponding to a user field
     * @param value the value entered as a query parameter
     * @param groupIDs Integer objects, with each one representing the id of a group in which the user
     * must be a member
     * @return the set of matching users
     */
    public UserSet getUsersByField(String fieldName, String value, Collection groupIDs){
	    // Get ldap to search for
	    String ldap = JNDIDictionary.getStatementForUsersByField(fieldName, value, currentJNDIOperator);
	    // execute the query and get the users.
	    return getUsers(ldap, groupIDs);
    }

    /**
     * Executes a JNDI query using the given value. The value corresponds to one or more fields specified in the "users.lookup.attribute" property
     * defined in the jndiusermanager.properties file. Each of these fields will be searched for the value.
     * @param value the value entered as a query parameter
     * @return the set of matching users
     */
    public UserSet retrieveUsersByMultipleFields(String value) {
	    // Get ldap to search for
	    String ldap = JNDIDictionary.getStatementForUsersByMultipleFields(value);
	    // execute the query and get the users.
	    return getUsers(ldap);
    }

    /**
     * Retrieves the users who are members of the specified user group.
     * @param groupID the id of the user group
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByGroupMembership(int groupID) {
        // Going through the collection method means its special IDs apply here too; for example,
        // Integer.MIN_VALUE returns all users.
        Collection groupIDs = new HashSet();
        groupIDs.add(new Integer(groupID));
        return retrieveUsersByMultipleGroupMembership(groupIDs);
    }


    /**
     * Builds one filter from the member RDNs the group cache holds for each group, without
     * searching the groups in the directory. Unknown group IDs are skipped, and RDNs shared by
     * several groups are added once.
     */
    public UserSet retrieveUsersByMultipleGroupMembershipUsingGroupCacheRdn(Collection values) {
        LOG.debug("JNDIUserQuery.retrieveUsersByMultipleGroupMembershipUsingGroupCacheRdn: (PERFORMANCE)");
        UserSet resultSet = new JNDIUserSet();
        Vector users = new Vector();
        int count = 0;
        StringBuffer sldap = new StringBuffer();
        sldap.append("(&");
        String filter = JNDIDictionary.getUserSearchFilter();
        if (filter != null){
            sldap.append("("+filter+")");
        }
        sldap.append("(");
        sldap.append(JNDIDictionary.getUserAttribute("objectclass"));
        sldap.append("=");
        sldap.append(JNDIDictionary.getUserSearchObjectClass());
        sldap.append(")(|");
        Iterator groupIDs = values.iterator();
        Vector rdnv = new Vector();
        while (groupIDs.hasNext()){
            int gid = ((Integer)groupIDs.next()).intValue();
            JNDIUserGroup group = (JNDIUserGroup)UserGroupManager.getDefaultUserGroupManager().getGroup(gid);
            if(group != null){
                String[] rdns = group.getUserRDNs();
                for(int i=0; i<rdns.length; i++){
                    String rdn = rdns[i];
                    if (!rdnv.contains(rdn)){
                        // The break only ends the RDN loop of the current group. count never goes
                        // down, so later groups stop at their first new RDN.
                        if ((MAX_ENTRIES != -1) && (MAX_ENTRIES == count)){// the max number of entries was supplied and reached
                            LOG.debug("JNDIUserQuery.retrieveUsersByMultipleGroupMembershipUsingGroupCacheRdn: reached max number(" + MAX_ENTRIES + ") of entries supported, skip remaining");
                            break; // break out of the loop
                        }
                        sldap.append("(" + rdn + ")");
                        rdnv.addElement(rdn);
                        count++;
                    }
                }
            }
        }
        sldap.append("))");
        // When no RDN was collected no query runs, and an empty JNDIUserSet is returned.
        if (count > 0){
            resultSet = getUsers(sldap.toString());
        }

        LOG.debug("JNDIUserQuery.retrieveUsersByMultipleGroupMembershipUsingGroupCacheRdn: done("+count+")");
        return resultSet;
    }

    /**
     * Retrieves the users who are members of one of the specified groups.
     * @param groupIDs Integer objects, with each one representing the id of a group
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByMultipleGroupMembership(Collection groupIDs) {
        long start = System.currentTimeMillis();
        LOG.debug("JNDIUserQuery.retrieveUsersByMultipleGroupMembership: group id " + groupIDs);
        UserSet resultSet = new JNDIUserSet();
        // A null or empty collection, or one that holds Integer.MIN_VALUE, means all users. Only
        // the single ID -2147483647 (Integer.MIN_VALUE + 1) on its own means users in no group.
        // Mixed with other IDs, it is treated like any other group ID.
        if (groupIDs == null || groupIDs.isEmpty() || groupIDs.contains(new Integer(Integer.MIN_VALUE)))
            resultSet = getAllUsers();
        else if (groupIDs.size() == 1 && groupIDs.contains(new Integer(-2147483647))) { //ungrouped users
            LOG.debug("JNDIUserQuery.retrieveUsersByMultipleGroupMembership: calling retrieveUngroupedUsers");
            resultSet = retrieveUngroupedUsers();
        }
        else if (JNDIDictionary.getGroupCacheRdn())
            resultSet = retrieveUsersByMultipleGroupMembershipUsingGroupCacheRdn(groupIDs);
        else if ( JNDIDictionary.isUserGroupMembershipAttributeSet() )
            resultSet = getUsersByMultipleGroupMembershipWithUserAttribute( groupIDs );
        else {
            // Last strategy: search the groups themselves and read their member attribute. Active
            // Directory gets all attributes, so the group RDN and ranged member attribute names
            // come back. Other servers get only the member attribute.
            SearchControls ctrl = new SearchControls();
            ctrl.setSearchScope( SearchControls.SUBTREE_SCOPE );
            if ( ! JNDIDictionary.isMicrosoftAD() ) {
                String idAttrName = JNDIDictionary.getGroupSearchAttribute();
                String[] returnAttrs = new String[]{idAttrName};
                ctrl.setReturningAttributes( returnAttrs );
            }
            // A single group needs no more than one search result.
            if ( groupIDs.size() == 1 )
                ctrl.setCountLimit( 1 );

            boolean isBadContext = false;
            DirContext context = null;
            String baseDN = null;
            NamingEnumeration enumeration = null;

            try {
                context = getUserManager().getContext();
                // baseDN is lower-cased here and passed on so member DNs can be placed relative to
                // it.
                baseDN = JNDIUtils.getNameInNamespace(context).toLowerCase();
                String ldap = JNDIDictionary.getStatementForMultipleGroups("loadUserIDs", groupIDs);
                String domain = JNDIDictionary.getGroupContext();
                enumeration = JNDIUtils.search(context, domain, ldap, ctrl);
            } catch (TimeoutException e) {
                isBadContext=true;
                LOG.error("JNDIUserQuery.retrieveUsersByMultipleGroupMembership: timeout.", e);
            } catch (NamingException e) {
                isBadContext=true;
                LOG.error("JNDIUserQuery.retrieveUsersByMultipleGroupMembership: error.", e);
            } finally {
                if (context!=null){
                    if(!isBadContext)
                        getUserManager().closeContext(context);
                    else
                        getUserManager().closeBadContext(context);
                }
            }
            if (enumeration != null)
                resultSet = getUsersByMultipleGroupMembership( baseDN, enumeration, groupIDs );
        }
        long elapsed = System.currentTimeMillis() - start ;
        LOG.debug("JNDIUserQuery.retrieveUsersByMultipleGroupMembership: done with group id " + groupIDs + " took " + elapsed + " ms");
        return resultSet;
    }


    /**
     * get all users that are members of one of the specified groups,
     * by querying a user attribute as defined in
     * user.group.membership.
     *
     * @param groupIDs Integer objects, with each one representing the id of a group
     * @return UserSet containing the retrieved users
     */
    protected UserSet getUsersByMultipleGroupMembershipWithUserAttribute( Collection groupIDs ) {
        return getUsersByMultipleGroupMembershipWithUserAttribute(groupIDs,null);
    }

    /**
     * get all users that are members of one of the specified groups or one of the specified group DNs,
     * by querying a user attribute as defined in
     * user.group.membership. All users are retrieved with a single LDAP query.
     * If groupDNs is null, the group DNs are looked up from the group IDs.
     *
     * @param groupIDs Integer objects, with each one representing the id of a group
     * @param groupDNs the DNs of the groups, or null
     * @return UserSet containing the retrieved users
     */
    protected UserSet getUsersByMultipleGroupMembershipWithUserAttribute( Collection groupIDs, Collection groupDNs) {
        UserSet resultSet = new JNDIUserSet();

        // resolve the group IDs to group DNs
        if ( groupDNs == null ) {
            // Group IDs unknown to the default UserGroupManager are skipped with a debug line. If
            // none resolve, the filter below ends with an empty OR list and is still sent.
            groupDNs = new HashSet();
            Iterator it = groupIDs.iterator();
            while ( it.hasNext() ) {
                int groupID = ((Integer) it.next()).intValue();
                JNDIUserGroup group = (JNDIUserGroup) UserGroupManager.getDefaultUserGroupManager().getGroup(groupID);
                if ( group != null ) {
                    String groupDN = group.getFullDN().toString();
                    groupDNs.add( new String( groupDN ) );
                } else
                    LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembershipWithUserAttribute: group with id(" + groupID + ") not found in default UserGroup Manager" );
            }
        }

        String userGroupMembership = JNDIDictionary.getUserGroupMembershipAttribute();
        LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembershipWithUserAttribute: by querying the user attribute(" + userGroupMembership +  "), group DNs " + groupDNs.toString() );

        StringBuffer sldap = new StringBuffer();
        sldap.append("(&");
        String filter = JNDIDictionary.getUserSearchFilter();
        if (filter != null){
            sldap.append("("+filter+")");
        }
        sldap.append("(");
        sldap.append(JNDIDictionary.getUserAttribute("objectclass"));
        sldap.append("=");
        sldap.append(JNDIDictionary.getUserSearchObjectClass());
        sldap.append(")(|");
        // This adds one equality term per group DN. For example, (attr=cn=staff,ou=groups) when
        // the membership attribute is attr.
        Iterator iter = groupDNs.iterator();
        while ( iter.hasNext() ) {
            String groupDN = (String) iter.next();
            sldap.append( "(" + userGroupMembership + "=" + JNDIDictionary.escape( groupDN ) + ")" );
        }
        sldap.append("))");

        LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembershipWithUserAttribute: running query(" + sldap + ")" );
        resultSet = getUsers( sldap.toString());

        return resultSet;
    }

    /**
     * Turns a group search into users. enumeration holds one SearchResult per group and must not
     * be null. baseDN is the lower-cased name of the search context and is used to place member
     * DNs in their user contexts. If a NamingException stops the reading, an empty JNDIUserSet is
     * returned.
     */
    protected UserSet getUsersByMultipleGroupMembership( String baseDN, NamingEnumeration enumeration, Collection groupIDs ) {
        UserSet resultSet = new JNDIUserSet();
        Vector users = new Vector();
        int count = 0;
        StringBuffer sldap = new StringBuffer();
        String idAttrName = JNDIDictionary.getGroupSearchAttribute();
        Set usersRDN = new HashSet();
        // With user search filter status=active, object class attribute objectclass and class
        // person, the finished filter reads
        // (&(status=active)(objectclass=person)(|(uid=a)(uid=b))).
        if (RUN_ONE_QUERY ){
            // get all users for groups in one LDAP query in the form
            // (&((objectClass=inetOrgPerson))(|(user=user1)(user=user2)))
            sldap.append("(&");
            String filter = JNDIDictionary.getUserSearchFilter();
            if (filter != null){
                sldap.append("("+filter+")");
            }
            sldap.append("(");
            sldap.append(JNDIDictionary.getUserAttribute("objectclass"));
            sldap.append("=");
            sldap.append(JNDIDictionary.getUserSearchObjectClass());
            sldap.append(")(|");
            LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: running a single query to retrieve users for groups" + groupIDs.toString());
        }else {
            //will run one query per user
            LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: running multiple queries to retrieve users for groups" + groupIDs.toString());
        }
        try {
            // The inner loop has no exit of its own. It leaves through this label, either to the
            // next group or out of all groups.
            groups:
            while (enumeration.hasMore()) {
                SearchResult result = (SearchResult) enumeration.nextElement();
                Attributes attrs = result.getAttributes();
                NamingEnumeration attrsEnum = attrs.getIDs();
                //variables to get MaxPageSize for Active Directory
                int pageSize = 0;
                int nextBegin = 0;
                int nextEnd = 0;
                String groupName = "";
                //end of variables
                while (true){
                    if (attrsEnum.hasMore()){
                        String attrName = (String) attrsEnum.next();
                        // remember the group name
                        if (attrName.equals(JNDIDictionary.getGroupRDNAttribute())){
                            Attribute attr = attrs.get(attrName);
                            if (attr != null && attr.size() > 0){
                                Object object = attr.get(0);
                                groupName = (String)object;
                            }
                        } else if (attrName.startsWith(idAttrName)){
                                // This tests startsWith rather than equals because Active
                                // Directory returns a large member attribute under a ranged name,
                                // such as idAttrName;range=0-1499.
                                LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: working on(" + attrName + ")" );
                                //for Active Directory
                                //pick up the 1st page
                                if ( JNDIDictionary.isMicrosoftAD() && attrName.indexOf("range=") != -1 ){
                                    //need to find in the attribute name range=xxx-yyy or range=xxx-*
                                    int sidx = attrName.indexOf("=");
                                    int eidx = attrName.indexOf("-");
                                    try {
                                        // For a name such as idAttrName;range=0-1499 the begin is
                                        // 0 and the end is 1499. That makes pageSize 1500, and the
                                        // next request asks for range=1500-2999. The last page
                                        // comes back as range=1500-*, and parsing "*" throws.
                                        // pageSize then stays 0, so no further page is requested
                                        // for this group.
                                        int beginRange = (new Integer(attrName.substring(sidx+1,eidx))).intValue();
                                        int endRange = (new Integer(attrName.substring(eidx+1))).intValue();
                                        //Active Directory server limits the number of return results
                                        //we need to obey the page size used by the server
                                        pageSize = endRange - beginRange +1;
                                        int maxPageSize = getMaxPageSize();
                                        if (pageSize != maxPageSize){
                                            LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: MaxPageSize("+maxPageSize+") in Active Directory but found value("+pageSize+") in attribute name, keep latter");
                                        }
                                        //prepare next page
                                        nextBegin = endRange+1;
                                        nextEnd = nextBegin+pageSize - 1;
                                   } catch(Exception e) {
                                        LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: MaxPageSize Exception("+e.getMessage()+") when processing attribute("+attrName+"), we are probably at the end");
                                    }
                                }
                                //end for Active Directory

                                Attribute attr = attrs.get(attrName);
                                if (attr != null && attr.size() > 0){
                                    for (int i=0;i<attr.size();i++){
                                        Object object = attr.get(i);
                                        if(!(object instanceof String)){
                                            LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: not a user: "+object);
                                            continue;
                                        }else{
                                            // Each value is a member DN. Its RDN identifies the
                                            // user, and its user context relative to baseDN tells
                                            // which domain to search in.
                                            CompoundName cn = new CompoundName((String)object, JNDIDictionary.syntax_escape);
                                            if (cn.size()>=1) {
                                                String rdn = JNDIDictionary.getRdn(cn);
                                                //the user context of this member, relative to the base DN
                                                String domain = JNDIDictionary.getUserContextLessBaseDN(cn,baseDN);
                                                // Per-user mode runs one directory search for every
                                                // member value, so the cost grows with the size of
                                                // the groups.
                                                if (!RUN_ONE_QUERY){
                                                    //run the LDAP query to retrieve the user from LDAP
                                                    int savedStartHit = startHit;
                                                    startHit = 1;
                                                    UserSet userSet;
                                                    try {
                                                        userSet = getUsersByField(JNDIDictionary.getName(rdn),JNDIDictionary.getValue(rdn),domain);
                                                    } finally {
                                                        startHit = savedStartHit;
                                                    }
                                                    //retrieves the first user if any
                                                    User user = getUserManager().getFirstUser(userSet,domain);
                                                    //must release conn
                                                    userSet.close();
                                                    if (user != null){
                                                        // contains relies on the User's equals. A member
                                                        // listed in several groups, or more than once, is
                                                        // kept once.
                                                        if (!users.contains(user) ){
                                                            users.addElement(user);
                                                            count++;
                                                            LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: added user("+user.getUserName()+") domain("+domain+") count("+ count+")");
                                                        }
                                                    }
                                                }else{ //Add user to the query instead of sending single LDAP query
                                                    // A MAX_ENTRIES of -1 means no cap. The break only
                                                    // leaves the loop over this attribute's values.
                                                    // Because count never goes down, later attributes
                                                    // and groups stop at their first value, so nothing
                                                    // more is added.
                                                    if ( (MAX_ENTRIES != -1) && (MAX_ENTRIES == count) ){// the max number of entries was supplied and reached
                                                        LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: reached max number(" + MAX_ENTRIES + ") of entries supported, skip remaining");
                                                        break;
                                                    }
                                                    // The same RDN can exist under different OUs. The OU
                                                    // term keeps the single filter from matching a
                                                    // namesake elsewhere. Without OU filtering, with one
                                                    // realm, in read-only mode or with an empty domain,
                                                    // the bare RDN is used.
                                                    String subQuery = null;
                                                    //restrict the user RDN to its OU, unless only one realm is configured
                                                    //or the mode is read only
                                                    if ( RUN_ONE_QUERY_FILTER_OU && ! JNDIDictionary.oneRealmOnly() && ! StringUtils.isEmpty(domain) && ! JNDIDictionary.isReadOnlyMode() ){
                                                        // (&(rdn)(ou)) for each user
                                                        String ou = JNDIDictionary.getStringBeforeSeparator( domain );
                                                        subQuery = "(&("+rdn+")("+ou+"))";
                                                        // usersRDN makes each term appear once even when a
                                                        // user is in several groups. count counts only
                                                        // distinct terms, so MAX_ENTRIES caps distinct
                                                        // users.
                                                        if (!usersRDN.contains(subQuery)){
                                                            sldap.append(subQuery);
                                                            usersRDN.add(subQuery);
                                                            count++;
                                                        }
                                                    }else{
                                                        subQuery = "("+rdn+")";
                                                        if (!usersRDN.contains(subQuery)){
                                                            sldap.append(subQuery);
                                                            usersRDN.add(subQuery);
                                                            count++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                        }
                    }else{
                        // The attributes of the current page are used up. For Active Directory
                        // with a parsed range, the next range of the same group is fetched and the
                        // inner loop goes on over its attributes. pageSize is cleared, so another
                        // range is only requested when the new page again carries a finite range.
                        attrsEnum = null;
                        //check back to Active Directory
                        if ( JNDIDictionary.isMicrosoftAD() && pageSize != 0 ){
                            //reconstruct next query
                            String attrName=idAttrName+";range="+nextBegin+"-"+nextEnd;
                            NamingEnumeration groupMemberAttributes = getGroupMemberAttributes(groupName,attrName);
                            if (groupMemberAttributes != null && groupMemberAttributes.hasMore()){
                                result = (SearchResult) groupMemberAttributes.nextElement();
                                attrs = result.getAttributes();
                                attrsEnum = attrs.getIDs();
                            }else{
                                LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: MaxPageSize -> not found any more users for group("+groupName+") with attribute("+attrName+")");
                            }
                            groupMemberAttributes = null;
                            //reset to avoid again that query
                            pageSize=0;
                        }
                        //no more attributes for this group: stop if only one group was asked for,
                        //otherwise go on with the next group
                        if (attrsEnum == null) {
                            // With a single group, retrieveUsersByMultipleGroupMembership ran the
                            // group search with a count limit of 1, so no other group can follow.
                            // Several groups go on to the next search result.
                            if (groupIDs.size()==1)
                                break groups;
                            continue groups;
                        }
                    }
                }
            }
            enumeration = null;


            //must get Users out after all groups have been processed
            if ( RUN_ONE_QUERY) {
                // This closes the OR list and the AND opened above. When no member was collected
                // no query runs, and the empty JNDIUserSet created at the start is returned.
                sldap.append("))");
                if (count > 0){
                    resultSet = getUsers(sldap.toString());
                }
                return resultSet;
            }

            //for all cases return my users as found in VectorUserSet
            resultSet = new VectorUserSet(users);
            adjustUserSet(resultSet);
        } catch (NamingException e) {
            LOG.error("JNDIUserQuery.getUsersByMultipleGroupMembership: error.", e);
        }finally{
            LOG.debug("JNDIUserQuery.getUsersByMultipleGroupMembership: done [" + count + "] users with group id " + groupIDs.toString());
        }
        return resultSet;
    }


    /**
     * get the Max page size for the Ldap Server, read from the configured MaxPageSize entry and attribute;
     * falls back to the configured default
     * @return page size
     */
    protected int getMaxPageSize(){
        // The page size is static and read once, with 0 meaning not read yet. If the configured
        // default is also 0, the lookup is repeated on every call.
        if (maxPageSize == 0){
            boolean isBadContext = false;
            DirContext context = null;
            try {
                context = getUserManager().getContext();
                Attributes attributes = context.getAttributes(maxPageSizeEntry);
                Attribute attribute = attributes.get(maxPageSizeAttribute);
                if (attribute != null && attribute.size() > 0){
                    for (int i=0;i<attribute.size();i++){
                        Object object = attribute.get(i);
                        String attrName = (String) object;
                        // Values look like MaxPageSize=1000, which gives 1000. If several such
                        // values exist, the last one wins. Every value is cast to String.
                        if (attrName.startsWith("MaxPageSize=") ){
                            String max = attrName.substring(attrName.indexOf("=")+1);
                            maxPageSize = new Integer(max).intValue();
                            LOG.debug("JNDIUserQuery.getMaxPageSize: found value for MaxPageSize("+maxPageSize+") in Active Directory");
                        }
                    }
                }

            } catch (TimeoutException e) {
                isBadContext=true;
                LOG.error("JNDIUserQuery.getMaxPageSize: timeout",e);
            } catch (NamingException e) {
                isBadContext=true;
                LOG.error("JNDIUserQuery.getMaxPageSize: error.", e);
            } finally {
                if (context!=null){
                    if(!isBadContext)
                        getUserManager().closeContext(context);
                    else
                        getUserManager().closeBadContext(context);
                }
            }
            // This fallback is taken both when the entry has no MaxPageSize value and when reading
            // it failed.
            if (maxPageSize == 0){
                maxPageSize = defaultMaxPageSize;
                LOG.debug("JNDIUserQuery.getMaxPageSize: didn't find value for MaxPageSize in Active Directory using default("+maxPageSize+")");
            }
        }
        return maxPageSize;
    }


    /**
     * get the group membership attribute.
     * @param groupName group name
     * @param attrName attribute name to return.
     * @return the search results, or null
     */
    private NamingEnumeration getGroupMemberAttributes(String groupName, String attrName) {
        // Used only for ranged reads on Active Directory; other servers get null. It finds the
        // group by name and returns only the requested ranged attribute, for example
        // idAttrName;range=1500-2999. It returns null after a timeout or naming error.
        NamingEnumeration ret=null;
        if ( ! JNDIDictionary.isMicrosoftAD() )
            return ret;

        LOG.debug("JNDIUserQuery.getGroupMemberAttributes: MaxPageSize -> read group("+groupName+") with attribute("+attrName+")" );
        SearchControls ctrl = new SearchControls();
        ctrl.setSearchScope( SearchControls.SUBTREE_SCOPE );
        String[] returnAttrs = new String[]{attrName};
        ctrl.setReturningAttributes( returnAttrs );
        // Only the one group entry is wanted.
        ctrl.setCountLimit( 1 );

        boolean isBadContext = false;
        DirContext context = null;
        try {
            context = getUserManager().getContext();
            Collection groupNames = new HashSet();
            groupNames.add(new String(groupName));
            String ldap = JNDIDictionary.getStatementForMultipleGroups("loadUserNames", groupNames);
            String domain = JNDIDictionary.getGroupContext();
            ret = JNDIUtils.search(context, domain, ldap, ctrl);

        } catch (TimeoutException e) {
            isBadContext=true;
            LOG.error("JNDIUserQuery.getGroupMemberAttributes: MaxPageSize -> timeout",e);
        } catch (NamingException e) {
            isBadContext=true;
            LOG.error("JNDIUserQuery.getGroupMemberAttributes: MaxPageSize -> error.", e);
        } finally {
            if (context!=null){
                if(!isBadContext)
                    getUserManager().closeContext(context);
                else getUserManager().closeBadContext(context);
            }
        }
        return ret;
    }


    /**
     * Retrieves the users who match the specified query and are members of the specified group.
     * @param query the value entered as a query parameter
     * @param groupID the id of the group
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUsersByMultipleFieldsAndGroupMembership(String query, int groupID) {
        LOG.debug("JNDIUserQuery.retrieveUsersByMultipleFieldsAndGroupMembership: group id [" + groupID + "] query [" + query + "]");
        // Get ldap to search for
        String ldap = JNDIDictionary.getStatementForUsersByMultipleFields(query);
        Collection groupIDs = new HashSet();
        groupIDs.add(new Integer(groupID));
        // The special group IDs of getUsers(String, Collection) apply to groupID as well.
        return getUsers(ldap, groupIDs);
    }

    /**
     * Retrieves all the users who don't belong to a user group.
     * @return UserSet containing the retrieved users
     */
    public UserSet retrieveUngroupedUsers(){
        long start = 0L;
        long elapsed = 0L;

        if ( debug == true && LOG.willLogAtLevel( LogWrapper.DEBUG ) ){
            start = System.currentTimeMillis();
            LOG.debug( "JNDIUserQuery.retrieveUngroupedUsers: called" );
        }

        UserSet resultSet = new JNDIUserSet();
        Vector users = new Vector();
        // This reads every user and checks the groups of each one, so the cost grows with the
        // directory.
        UserSet allUsers = getAllUsers();
        if (allUsers != null){
            while (allUsers.next()){
                User user = allUsers.getUser();
                int[] groupIDs = user.getGroupIDs();
                // A user counts as ungrouped only when getGroupIDs returns an empty array. A null
                // array does not count.
                if (groupIDs != null && groupIDs.length <= 0){
                    users.add(user);
                }
            }
            allUsers.close();
        }
        resultSet = new VectorUserSet(users);

        // Added to print the elapsed time
        if ( debug == true && LOG.willLogAtLevel( LogWrapper.DEBUG ) ){
            elapsed = System.currentTimeMillis() - start ;
            LOG.debug( "JNDIUserQuery.retrieveUngroupedUsers: took " + elapsed + " ms" );
        }

        return resultSet;
    }

    private UserSet retrieveUngroupedUsers(UserSet userSet){
        UserSet resultSet = new JNDIUserSet();
        Vector users = new Vector();
        while (userSet.next()){
            User user = userSet.getUser();
            int[] groupIDs = user.getGroupIDs();
            if (groupIDs != null && groupIDs.length <= 0){
                users.add(user);
            }
        }
        // The given set is closed here and must not be read afterwards.
        userSet.close();
        resultSet = new VectorUserSet(users);
        return resultSet;
    }


    /**
     * Executes a JNDI query on all user contexts using the given filter to match against.
     * @param searchFilter the combined search string
     * @return UserSet containing the retrieved users
     */
    protected UserSet getUsers(String searchFilter) {
        // Searches all configured user contexts.
        return getUsers(searchFilter, JNDIDictionary.getUserContexts());
    }

    /**
     * Executes a JNDI query on the given domain using the given filter to match against.
     * @param searchFilter the combined search string
     * @param domain the domain in which the search will be performed
     * @return UserSet containing the retrieved users
     */
    protected UserSet getUsers(String searchFilter, String domain) {
    	return getUsers(searchFilter, new String[] {domain});
    }

    /**
     * Executes a JNDI query on the given set of domains using the given filter to match against.
     * @param searchFilter the combined search string
     * @param domains the array of domains in which the search will be performed
     * @return UserSet containing the retrieved users
     */
    protected UserSet getUsers(String searchFilter, String[] domains) {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // With maxNumHits 0 and startHit 1 the limit works out to 0, which SearchControls takes as
        // no limit.
        if (maxNumHits != -1)
		controls.setCountLimit(getHighestResultNum());
        // Start calculating what we want to return
        if(JNDIDictionary.getSchemaExtension().equals("false")){
            // Without the schema extension only these attributes are requested. Otherwise no list
            // is set, and every attribute of the entry is returned.
            controls.setReturningAttributes(new String[]{
                JNDIDictionary.getRDNAttribute(), JNDIDictionary.getLookupAttribute(),
                JNDIDictionary.getUserAttribute("street"), JNDIDictionary.getUserAttribute("altdomain"),
                JNDIDictionary.getUserAttribute("l"), JNDIDictionary.getUserAttribute("cn"),
                JNDIDictionary.getUserAttribute("c"), JNDIDictionary.getUserAttribute("portalcreateddate"),
                JNDIDictionary.getUserAttribute("dob"), JNDIDictionary.getUserAttribute("domain"),
                JNDIDictionary.getUserAttribute("employer"), JNDIDictionary.getUserAttribute("facsimiletelephonenumber"),
                JNDIDictionary.getUserAttribute("gender"), JNDIDictionary.getUserAttribute("givenname"),
                JNDIDictionary.getUserAttribute("language"), JNDIDictionary.getUserAttribute("mail"),
                JNDIDictionary.getUserAttribute("middlename"), JNDIDictionary.getUserAttribute("mobile"),
                JNDIDictionary.getUserAttribute("homephone"), JNDIDictionary.getUserAttribute("portalowner"),
                JNDIDictionary.getUserAttribute("userpassword"), JNDIDictionary.getUserAttribute("primarygroup"),
                JNDIDictionary.getUserAttribute("sn"), JNDIDictionary.getUserAttribute("st"),
                JNDIDictionary.getUserAttribute("telephonenumber"), JNDIDictionary.getUserAttribute("timezone"),
                JNDIDictionary.getUserAttribute("uid"), JNDIDictionary.getUserAttribute("uniqueid"),
                JNDIDictionary.getUserAttribute("portaluid"), JNDIDictionary.getUserAttribute("postalcode")
	    });
        }
        boolean isBadContext = false;
        LdapContext context = null;
        NamingEnumeration enumeration = null;
        UserSet users = null;
        // The sort order is read when the search runs, so setSortOrder and setPropertyToSortBy
        // apply to every later query on this instance.
        boolean ascending = currentSortOrder.equals("SORT_ASCENDING");

        try {
            context = (LdapContext) getUserManager().getContext();
            // searchWithSorting returns null when it skips the sort or the server refuses it. The
            // plain search below then runs on the same context, and searchWithSorting has already
            // cleared the request controls on it.
            users = searchWithSorting(context, domains, searchFilter, controls, currentSortByUserColumn, ascending);
            if (users == null){
                //perhaps in the case of ActiveDirectory we need to use specific controls
                if ( JNDIDictionary.isMicrosoftAD() ) {
                    PagedResultsControl pageControl = null;
                    try {
                        pageControl = new PagedResultsControl(getMaxPageSize());
                        LOG.debug("JNDIUserQuery.getUsers: MaxPageSize -> setting page control");
                        // Paging has to be set again here because searchWithSorting removed its
                        // controls from the context.
                        context.setRequestControls(new Control[]{pageControl});
                    } catch(IOException e) {
                        LOG.debug("JNDIUserQuery.getUsers: MaxPageSize -> IOException -> no paging");
                    }
                }
                // When realms are checked by hand and several contexts are given, a single search
                // from the context root covers them all. skipUser then drops entries outside a
                // configured realm.
                String[] tmpDomains;
                if ( JNDIDictionary.manuallyCheckRealm() &&
                     domains.length > 1 ) {
                     tmpDomains = new String[] { "" };
                } else {
                     tmpDomains = domains;
                }

                enumeration = JNDIUtils.search(context, tmpDomains, searchFilter, controls);
                JNDIQuery query = new JNDIQuery(enumeration, tmpDomains, searchFilter, controls, context);
                users = makeUserSet(query);
            }

            // This moves past the hits before startHit. The cast below requires makeUserSet to
            // return a JNDIUserSet.
            adjustUserSet(users);
            // Only log if is the search did/did not find any users
            if(((JNDIUserSet)users).hasNext())
                LOG.debug("JNDIUserQuery.getUsers: users found for search ["+searchFilter+"]");
            else
                LOG.debug("JNDIUserQuery.getUsers: no users found for search ["+searchFilter+"]");

			//Since the 1st search went fine, reset the counter of retries to zero
			searchRetry = 0 ;
			return users;
        } catch (TimeoutException e){
            isBadContext=true;
            LOG.error("JNDIUserQuery.getUsers: timeout for search ["+searchFilter+"]", e);
            return null;
        } catch (NamingException e){
            //if search fails possibly due to connection interuption, retry
            searchRetry ++;
            // searchRetry lives on the instance and counts failures across the recursive calls. It
            // goes back to 0 after a successful search or once the retries run out. With
            // MAX_RETRIES 2 a search is tried three times. The third failure brings searchRetry to
            // 3, and the log reports 2 retries.
            if(searchRetry <= MAX_RETRIES){
                // The failed context is returned as bad. It is set to null so the finally block
                // does not close it a second time.
                getUserManager().closeBadContext(context);
                context = null;
                LOG.debug("JNDIUserQuery.getUsers: error for search ["+searchFilter+"] try["+searchRetry+"] again after"+
                RETRIES_DELAY+" ms");
                try{
                    // An interrupted pause is ignored, and the retry still runs.
                    Thread.sleep(RETRIES_DELAY);
                }catch (Exception ex){ }
                // The retry is a recursive call with the same filter and domains. Its result,
                // including null, is returned as it comes.
                return getUsers(searchFilter, domains);
            }else{
                isBadContext=true;
				int tmp = searchRetry - 1 ;
				searchRetry = 0 ;
				LOG.error("JNDIUserQuery.getUsers: error for search ["+searchFilter+"] after "+tmp+" retries",e);
                return null;
            }
        } finally {
            // On success with Active Directory the context stays open, because the result set was
            // built on it together with the paged results control. Other providers give the
            // context back at once. A context that failed is always closed as bad.
            if (context!=null){
                if (!isBadContext){
                    if ( ! JNDIDictionary.isMicrosoftAD() )
                        getUserManager().closeContext(context);
                } else
                    getUserManager().closeBadContext(context);
            }
        }
    }

    /**
     * Instantiates a new UserSet based on the given JNDIQuery object.
     * @param query the JNDIQuery object
     * @return a new UserSet based on the given object
     */

    protected UserSet makeUserSet(JNDIQuery query){ return new JNDIUserSet(query,getUserManager()); }

    protected UserSet makeUserSet(JNDIQuery query,String sortColumn, boolean ascending){ return new JNDIUserSet(query, sortColumn, ascending, getUserManager()); }


    /*
     * Returns the users matching the "ldap" query who are also members of one of the given groups.
     * Without groups, or with the group Integer.MIN_VALUE, all users matching the query are returned;
     * with the single group -2147483647, only the matching users without any group are returned.
     * Otherwise the users of the query are intersected with the members of the groups.
     */
    protected UserSet getUsers( String ldap, Collection groupIDs ){
        LOG.debug("JNDIUserQuery.getUsers: query [" + ldap + "] groups " + groupIDs );
        UserSet resultSet = new JNDIUserSet();
        Vector users= new Vector();
        int count=-1;
        // The field query runs first, with maxNumHits as its count limit. Group membership is
        // applied afterwards in memory, so a page can hold fewer users than maxNumHits.
        UserSet usersByFields = getUsers(ldap);
        if (usersByFields == null) return null;

        if ( groupIDs == null || groupIDs.isEmpty() || groupIDs.contains(new Integer(Integer.MIN_VALUE)) )
            resultSet = usersByFields;
        else if ( groupIDs.size() == 1 && groupIDs.contains(new Integer(-2147483647)) ) { //ungrouped users
            LOG.debug("JNDIUserQuery.getUsers: calling retrieveUngroupedUsers");
            resultSet = retrieveUngroupedUsers(usersByFields);
        }
        else {
            // Unless getGroupIDStartup is "false", groups supply their member IDs. The query users
            // are indexed by ID and taken in the order of the group member lists, so the LDAP sort
            // order is not kept.
            if ( ! JNDIDictionary.getGroupIDStartup().equals("false") ) {
                Map usersMap = new HashMap();
                count = 0;
                while (usersByFields.next()){
                    User u = usersByFields.getUser();
                    if (u != null) {
                        usersMap.put( new Integer(u.getID()), u);
                        count++;
                    }
                }
                usersByFields.close();
                LOG.debug("JNDIUserQuery.getUsers: first query found [" + count + "] users" );
                if ( usersMap.size() > 0 ) {
                    int[] usersInGroup = null;
                    List l = new ArrayList();
                    Iterator it = groupIDs.iterator();
                    int groupID = 0;
                    while ( it.hasNext() ){
                        groupID =((Integer)it.next()).intValue();
                        UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupID);
                        if (group != null) {
                            usersInGroup = group.getUserIDs();
                            if (usersInGroup != null){
                                for(int i=0; i<usersInGroup.length; i++){
                                    Integer userID = new Integer(usersInGroup[i]);
                                    // A user in several groups is listed once, and l keeps the
                                    // order in which IDs were first seen.
                                    if (!l.contains(userID) ){
                                        l.add(userID);
                                    }
                                }
                            }
                        }
                    }
                    Object[] usersInAllGroups = new Object[l.size()];
                    usersInAllGroups = l.toArray(usersInAllGroups);
                    if(usersInAllGroups != null && usersInAllGroups.length > 0){
                        count = 0;
                        for (int i =0; i<usersInAllGroups.length ; i++){
                            Object userObject = null;
                            userObject = usersMap.get((Integer)usersInAllGroups[i]);
                            if (userObject != null) {
                                users.add( userObject);
                                count++;
                            }
                        }
                    } else {
                        LOG.debug("JNDIUserQuery.getUsers: no users found in groups " + groupIDs.toString() );
                    }
                }
            }else { //no groupcache, rely on rdn
                // Without group IDs at startup, membership is checked user by user. With an SQL
                // group manager the check uses the user ID, otherwise the user's full DN.
                count = 0;
                while (usersByFields.next()) {
                    JNDIUser u =(JNDIUser)  usersByFields.getUser();
                    if ( u == null ) continue;
                    String rdn = u.getFullDN().toString();
                    int id = u.getID();
                    Iterator it = groupIDs.iterator();
                    while ( it.hasNext() ){
                        int groupID = ((Integer)it.next()).intValue();
                        UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupID);
                        // A user already added is not checked again against the remaining groups.
                        if ( group != null && !users.contains(u)){
                            if (JNDIDictionary.isUserGroupManagerSQL() ) {
                                if(group.containsUser(id)) {
                                    users.add(u);
                                    count ++;
                                }
                            } else {
                                if(((JNDIUserGroup)group).containsUserFromRDN(rdn)) {
                                    users.add(u);
                                    count++;
                                }
                            }
                        }//end group != null
                    }//end foreach
                }//end while loop thru users
                usersByFields.close();
            }
            resultSet = new VectorUserSet(users);
        }
        LOG.debug("JNDIUserQuery.getUsers: done found [" + count  + "] users in total" );
        return resultSet;
    }

    /**
     * Runs the search with a server side sort control when a sort column or a non default sort order is set.
     * Returns null when sorting by uid is skipped for Novell NDS, or a UserSet built from the search otherwise.
     */
    private UserSet searchWithSorting(DirContext context, String[] domains,
                                 String searchFilter,
                                 SearchControls controls,
                                 String sortByUserColumn,
                                 boolean sortAscending) throws NamingException {
        UserSet users = null;
        NamingEnumeration enumeration = null;
        Control sortCtl = null;
        PagedResultsControl pageControl = null;
        boolean defaultAscending = defaultSortOrder.equals("SORT_ASCENDING");
        String msg = "sort by property["+sortByUserColumn+"] with ascending["+sortAscending+"]";

        // A sort control is built only when the column or order differs from the defaults, which
        // are no column and ascending. The control is marked critical, so a server that cannot
        // sort rejects the search instead of returning unsorted entries.
        if ( sortAscending != defaultAscending || ! sortByUserColumn.equals(defaultSortByUserColumn) ) {
            if (JNDIDictionary.isIPlanetLdapProvider()) {
                LOG.debug("JNDIUserQuery.searchWithSorting: IPlanet LDAP service provider " + msg );
                // The sort key has no matching rule, so the server's default ordering for the
                // attribute is used.
                LdapSortKey[] keys=new LdapSortKey[1];
                // no matching rule
                keys[0] = new LdapSortKey(sortByUserColumn, sortAscending, null);
                try {
                    sortCtl = new LdapSortControl(keys, true);
                } catch ( Exception e ) {
                    throw new NamingException ("Cannot create sortControl for IPlanet LDAP service provider for " + msg );
                }
            } else { //use Sun
                LOG.debug("JNDIUserQuery.searchWithSorting: Sun LDAP service provider " + msg );
                SortKey[] keys=new SortKey[1];
                keys[0] = new SortKey(sortByUserColumn, sortAscending, null);
                try {
                    sortCtl = new SortControl(keys, true);
                } catch ( Exception e ){
                    throw new NamingException ("Cannot create sortControl for Sun LDAP service provider for " + msg );
                }
            }
        }

        // For Novell NDS with skipNovellSortByUID set, sorting by uid is dropped. Returning null
        // tells getUsers to run the plain search.
        if ( sortCtl != null && JNDIDictionary.isNovellNDS() && JNDIDictionary.skipNovellSortByUID() && sortByUserColumn.equals( JNDIDictionary.getUserAttribute("uid") ) ) {
            Control sortControl= null;
            LOG.debug("JNDIUserQuery.searchWithSorting: for Novell NDS disabled " + msg );
            return null;
        }

        // The finally block clears the request controls on the context in every case. This keeps a
        // paged or sort control from staying on the context for the next search.
        try {
            if ( JNDIDictionary.isMicrosoftAD() ) {
                try {
                    pageControl = new PagedResultsControl(getMaxPageSize());
                    // Active Directory always gets the paged results control. The sort control is
                    // added only when sorting is enabled.
                    if ( sortCtl != null && JNDIDictionary.getSortEnable().equals("true") ) {
                        LOG.debug("JNDIUserQuery.searchWithSorting: MaxPageSize -> setting page control with sorting");
                        ((LdapContext)context).setRequestControls( new Control[] {pageControl, sortCtl} );
                    } else {
                        LOG.debug("JNDIUserQuery.searchWithSorting: MaxPageSize -> setting page control without sorting");
                        ((LdapContext)context).setRequestControls( new Control[] {pageControl} );
                    }
                } catch(IOException e) {
                    LOG.debug("JNDIUserQuery.searchWithSorting: MaxPageSize -> IOException -> no paging");
                }
            } else {
                if ( JNDIDictionary.getSortEnable().equals("true") ) {
                    if ( sortCtl != null )
                        ((LdapContext)context).setRequestControls( new Control[] {sortCtl} );
                } else {
                    LOG.debug("JNDIUserQuery.searchWithSorting: sort disabled in properties.txt");
                }
            }

            String[] tmpDomains;
            if ( JNDIDictionary.manuallyCheckRealm() &&
                 domains.length > 1 ) {
                 tmpDomains = new String[] { "" };
            } else {
                 tmpDomains = domains;
            }
            enumeration = JNDIUtils.search(context, tmpDomains, searchFilter, controls);

            if (enumeration != null) {
                JNDIQuery query;
                if ( JNDIDictionary.getSortEnable().equals("true") )
                    query = new JNDIQuery(enumeration, tmpDomains, searchFilter, controls, context, sortCtl);
                else
                    query = new JNDIQuery(enumeration, tmpDomains, searchFilter, controls, context);
                users = makeUserSet( query );
            }
        } catch ( OperationNotSupportedException e ) {
            // The return below gives back users, which is normally still null here, so the caller
            // repeats the search without sorting.
            LOG.info("JNDIUserQuery.searchWithSorting: " + msg + " not supported by the LDAP server (OperationNotSupportedException)");
            LOG.info("JNDIUserQuery.searchWithSorting: perhaps the query wasn't restrictive enough and the LDAP server refused to sort so many results, search was (" + searchFilter + ")" );
            LOG.info("JNDIUserQuery.searchWithSorting: or perhaps an index is missing on the attribute(" + sortByUserColumn + ") on your LDAP server, check with your the LDAP admin" );
            LOG.info("JNDIUserQuery.searchWithSorting: for now will re-run the same query without sorting" );
            return users;
        } catch ( NamingException e ) {
            // Other naming errors are rethrown and reach the retry logic in getUsers.
            throw new NamingException ("JNDIUserQuery.searchWithSorting: fatal error(" + e.getMessage() + ") when trying " + msg );
        } catch ( Exception e ) {
            // Any other exception returns users as built so far. When that is null, getUsers
            // searches again without sorting.
            LOG.debug("JNDIUserQuery.searchWithSorting: non fatal error(" + e.getMessage() + ") when trying " + msg );
            return users;
        } finally {
            ((LdapContext)context).setRequestControls( new Control[]{} );
        }
        return users;
    }

    /**
     * End of the created-date range. For after, and greater-than, which maps to the same >=, the
     * range ends 10 seconds past now. For before, and less-than, it ends at 00:00:00.000 of the
     * given day. For every other operator it ends at 23:59:59.999 of that day. Days follow
     * the default time zone.
     */
    private Timestamp setEndDateForCreatedDateQuery(Date dateQueryValue) {
	Timestamp timestampToReturn = null;

	//if the query operator is AFTER then the final date will be slightly after the current time
	if(currentJNDIOperator.equals(queryOperatorsToJNDIOperators.get("after"))) {
	    timestampToReturn = new Timestamp(System.currentTimeMillis() + 10000L);
	} else {
	    Calendar calendar = Calendar.getInstance();

	    calendar.setTime(dateQueryValue);

	    //if query operator is BEFORE then final date will be midnight at the start of the date specified
	    if(currentJNDIOperator.equals(queryOperatorsToJNDIOperators.get("before"))) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	    } else {
		//in other cases the final date will be the end of the date passed
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	    }
	    timestampToReturn = new Timestamp(calendar.getTime().getTime());
	}
	return timestampToReturn;
    }

    /**
     * Start of the created-date range. Before and less-than start at epoch 0. After and
     * greater-than start at 23:59:59.999 of the given day. Other operators start at
     * 00:00:00.000. For example, equals on a date covers that day from midnight to 23:59:59.999.
     */
    private Timestamp setStartDateForCreatedDateQuery(Date dateQueryValue) {
	Timestamp timestampToReturn;

	//if the query operator is before then start time is 0 mS
	if(currentJNDIOperator.equals(queryOperatorsToJNDIOperators.get("before"))) {
	    timestampToReturn = new Timestamp(0);
	} else {
	    Calendar calendar = Calendar.getInstance();

	    calendar.setTime(dateQueryValue);

	    //if the operator is after the start date should be late night on the date passed
	    if(currentJNDIOperator.equals(queryOperatorsToJNDIOperators.get("after"))) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	    }
	    else {
		//in other cases the start time should be early morning hours
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	    }
	    timestampToReturn = new Timestamp(calendar.getTime().getTime());
	}
	return timestampToReturn;
    }

    /**
     * Filters only when realms are checked by hand, which is when searches over several contexts
     * start from the context root. A name that cannot be parsed is skipped.
     */
    public static boolean skipUser(SearchResult sr,String[] domains){
        boolean ret=false;

        if ( JNDIDictionary.manuallyCheckRealm()) {
            try {
                CompoundName dn = new CompoundName(sr.getName(), JNDIDictionary.syntax_escape);

                // A name with several components is kept only if its user context maps to a realm.
                if (dn.size() > 1){
                    String uc = JNDIDictionary.getUserContext( dn);
                    if ( JNDIDictionary.getRealmID( uc ) == null ) {
                        LOG.debug( "JNDIUserQuery.skipUser: user dn(" + dn.toString() + ") and userContext(" + uc + ") not in any domain, skip user");
                        ret = true;
                    }
                 } else { // a single element name: keep the user only if the search was in a configured domain
                    // A single-component name has no context of its own. It is kept only when the
                    // search ran on exactly one configured user context.
                    if (domains.length == 1 &&  JNDIDictionary.getMappedUserContext( domains[0]  ) != null  )
                        LOG.debug( "JNDIUserQuery.skipUser: user dn(" + dn.toString() + ") with only 1 element but search was in configured domain(" + domains[0] + "), keep user");
                    else {
                        LOG.debug( "JNDIUserQuery.skipUser: user dn(" + dn.toString() + ") with only 1 element but search wasn't in configured domain(" + domains[0] + "), skip user");
                        ret = true;
                    }
                }
            } catch(NamingException e) {
                LOG.debug( "JNDIUserQuery.skipUser: namingException, skip user");
                ret = true;
            }
        }
        return ret;
    }
}
