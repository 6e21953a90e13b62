/*
 * Represents a directory-backed user whose numeric ID, type and unique ID come from a local SQL
 * mapping kept by a JNDIMappedUserManager, while the other profile fields are read from the
 * directory entry in init. The mapped getters call fetchLocalData first, and it asks the manager
 * to load the mapping while the ID is still -1. save writes the SQL mapping before the directory
 * entry, and delete removes the directory entry and then the matching SQL user. Group IDs are
 * served from one static cache created on first use, whose data source fills each user's set from
 * SQL, a membership attribute, an LDAP group search or the group cache, depending on dictionary
 * settings.
 */
package com.ixrotia.users.jndiusermanager.jndimappedusermanager;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jndi.ContextPool;
import com.ixrotia.jndi.ContextPoolManager;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDIUser;
import com.ixrotia.users.sqlusermanager.SQLDictionary;
import com.ixrotia.users.sqlusermanager.SQLUserManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class JNDIMappedUser extends JNDIUser {
    /**
     * Set on first use by the logger initializer through classForName and reused afterwards.
     */
    static Class jNDIMappedUserClass;
    private static final LogWrapper LOG = new LogWrapper(jNDIMappedUserClass == null ? (jNDIMappedUserClass = classForName("com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUser")) : jNDIMappedUserClass, "com.ixrotia.users.jndiusermanager.jndimappedusermanager");
    static final long serialVersionUID = 8258334228053522871L;
    /**
     * Written only by setType; getType loads the local mapping before reading it, while
     * directGetType does not.
     */
    protected int usertype;
    /**
     * Hashed with MD5 in createGroupIDCache to form the cache name, so every caller asks the
     * factory for the same cache.
     */
    protected static final String GROUP_ID_CACHE_REGION_NAME = "epi:com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappeduser.group_id_cache";

    public JNDIMappedUser() {
    }

    /**
     * Same as the four-argument constructor with a null domain.
     */
    public JNDIMappedUser(String userName, String password, UserManager manager) throws NamingException {
        this(userName, password, null, manager);
    }

    public JNDIMappedUser(String userName, String password, String domain, UserManager manager) throws NamingException, NoPermissionException {
        super(userName, password, domain, manager);
    }

    /**
     * Only logs, so the ID is not assigned here and keeps its value until the local mapping
     * provides one; setUniqueID below behaves the same way.
     */
    protected void setID() {
        LOG.debug("JNDIMappedUser.setID(): don't do anything");
    }

    protected void setUniqueID() {
        LOG.debug("JNDIMappedUser.setUniqueID(): don't do anything");
    }

    /**
     * Builds the user from a directory search result, then loads the local mapping at once with
     * the flag false, whereas fetchLocalData passes true.
     */
    public JNDIMappedUser(CompoundName dnName, Attributes attributes, UserManager manager) {
        super(dnName, attributes, manager);
        getJNDIMappedUserManager().fetchLocalMapping(this, false);
    }

    /**
     * Each standard attribute name is translated to the directory's attribute name and read as one
     * string, joining values only when the dictionary's multiple-value property is the string
     * "true"; uid is stored in the field directly rather than through a setter.
     */
    protected void init(Attributes attributes, boolean create) throws NamingException {
        boolean multiValue = JNDIDictionary.getStandardPropertyValueMultiple().equals("true");
        this.uid = JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("uid")), multiValue);
        setCN(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("cn")), multiValue));
        setLastName(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("sn")), multiValue));
        setPassword(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("userpassword")), multiValue));
        setEmail(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("mail")), multiValue));
        setFax(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("facsimiletelephonenumber")), multiValue));
        setFirstName(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("givenname")), multiValue));
        setCity(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("l")), multiValue));
        setState(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("st")), multiValue));
        setLanguage(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("language")), multiValue));
        setDayPhone(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("telephonenumber")), multiValue));
        setMobilePhone(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("mobile")), multiValue));
        setNightPhone(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("homephone")), multiValue));
        setZipCode(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("postalcode")), multiValue));
        setAddress1(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute("street")), multiValue));
        // The lookup attribute is always read as single-valued; when it is absent or empty only an
        // error is logged and the user name keeps its previous value.
        String lookup = JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getLookupAttribute()), false);
        if (lookup == null || lookup.length() <= 0) {
            LOG.error("JNDIMappedUser.init: can't map username");
        } else {
            setUserName(lookup);
        }
        // Extended attributes are read only when the dictionary's schema extension setting is the
        // string "true".
        if (JNDIDictionary.getSchemaExtension().equals("true")) {
            retrieveExtendedAttributes(attributes);
        }
    }

    protected JNDIMappedUserManager getJNDIMappedUserManager() {
        return (JNDIMappedUserManager) getUserManager();
    }

    /**
     * The mapping is fetched again after the directory reload under the same lock, but only the
     * superclass result is returned.
     */
    public boolean reload() {
        boolean z;
        synchronized (this) {
            z = super.reload();
            getJNDIMappedUserManager().fetchLocalMapping(this, false);
        }
        return z;
    }

    /**
     * The SQL mapping is written first; if that fails, super.save is never called and false is
     * returned, so the directory entry is left unchanged.
     */
    public boolean save() {
        boolean z;
        synchronized (this) {
            if (!getJNDIMappedUserManager().saveToLocalMapping(this, true)) {
                z = false;
            } else {
                z = super.save();
            }
        }
        return z;
    }

    protected Vector getPortalServerAttributes(Vector newAttrs) {
        /* Adds no portal server attributes. */
        return newAttrs;
    }

    /**
     * Returns the result of the directory delete; the outcome of deleting the SQL user does not
     * affect it.
     */
    public boolean delete() {
        boolean z;
        synchronized (this) {
            boolean ret = super.delete();
            String username = getUserName();
            String domain = getDomain();
            User sqlUser = null;
            // With user filtering on, the SQL user is matched by user name and domain, otherwise
            // by user name alone; upgradeTo4_0 uses the same rule.
            if (!JNDIDictionary.getFilterUser()) {
                sqlUser = getJNDIMappedUserManager().getMappedUserManager().getUserFromUserName(username);
            } else {
                sqlUser = getJNDIMappedUserManager().getMappedUserManager().getUserFromUserNameAndDomain(username, domain);
            }
            if (sqlUser != null) {
                sqlUser.delete();
            } else {
                LOG.debug(new StringBuffer().append("JNDIMappedUser.delete: username(").append(username).append(") domain(").append(domain).append(") not found in SQL").toString());
            }
            z = ret;
        }
        return z;
    }

    /**
     * Each mapped getter calls this first; once the mapping has set the ID to something other than
     * -1, later calls do nothing.
     */
    public void fetchLocalData() {
        // An ID of -1 means the local SQL mapping has not been loaded yet
        if (directGetID() == -1) {
            getJNDIMappedUserManager().fetchLocalMapping(this, true);
        }
    }

    public void setType(int usertype) {
        this.usertype = usertype;
    }

    public int getType() {
        fetchLocalData();
        return this.usertype;
    }

    public String getUserName() {
        fetchLocalData();
        return super.getUserName();
    }

    public String getEncryptedPassword() {
        fetchLocalData();
        return super.getEncryptedPassword();
    }

    public int getID() {
        fetchLocalData();
        return super.getID();
    }

    public String getUniqueID() {
        fetchLocalData();
        return super.getUniqueID();
    }

    /**
     * The direct accessors read the stored values without calling fetchLocalData; fetchLocalData
     * itself depends on directGetID, because calling getID there would recurse back into
     * fetchLocalData.
     */
    public int directGetID() {
        return super.getID();
    }

    public String directGetUserName() {
        return super.getUserName();
    }

    public int directGetType() {
        return this.usertype;
    }

    /**
     * Reads this user's set from the shared cache; the cache data source fills it on a miss and
     * the set is then turned into an int array.
     */
    public int[] getGroupIDs() {
        long start = System.currentTimeMillis();
        String msg = new StringBuffer().append("JNDIMappedUser.getGroupIDs for user ").append(this.dn.toString()).toString();
        LOG.debug(msg);
        Set groupIDSet = null;
        try {
            Cache cache = getGroupIDCache();
            if (cache != null) {
                groupIDSet = (Set) cache.get(getGroupIDsCacheKey());
            }
        } catch (CacheException ce) {
            LOG.debug(new StringBuffer().append("JNDIMappedUser.getGroupIDs for user ").append(this.dn.toString()).append(" failed.").toString(), ce);
        }
        // A null set covers several cases: no cache, a CacheException, or a data source that
        // returned null after an LDAP timeout or naming error. The entry is invalidated so the
        // next call loads it again, and an empty array is returned this time.
        if (groupIDSet == null) {
            LOG.warning(new StringBuffer().append(msg).append(" there was an exception so we will invalidate the cache, it will be reloaded next time").toString());
            invalidateGroupIDsCache();
            groupIDSet = new HashSet();
        }
        // The timing is measured from the start of this method and logged only when both the debug
        // flag and the DEBUG log level are on.
        if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            long end = System.currentTimeMillis() - start;
            LOG.debug(new StringBuffer().append(msg).append(" will return ").append(groupIDSet.toString()).append(" took ").append(end).append(" ms").toString());
        }
        return ArrayUtils.setToIntArray(groupIDSet);
    }

    /**
     * Static and synchronized, so concurrent callers build at most one cache. If the factory
     * lookup or creation fails, the error is only logged and groupIDCache stays null, which
     * callers treat as having no cache.
     */
    protected static synchronized void createGroupIDCache() {
        // A TTL of -2 means the timeout has not been read yet; the dictionary's user cache timeout
        // is loaded once and then reused.
        if (GROUP_ID_CACHE_TTL == -2) {
            JNDIDictionary.getInstance();
            GROUP_ID_CACHE_TTL = JNDIDictionary.getUserCacheTimeout();
        }
        if (groupIDCache == null) {
            // A timeout of -1 is replaced by a fixed TTL before the cache is built.
            if (GROUP_ID_CACHE_TTL == -1) {
                GROUP_ID_CACHE_TTL = 693628928;
            }
            try {
                CacheFactory cacheFactory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
                String cacheName = StringUtils.getMD5(GROUP_ID_CACHE_REGION_NAME);
                List strats = new ArrayList();
                // Entries expire by TTL, and the factory's broadcasting strategy is added as the
                // second strategy.
                strats.add(new TimeToLiveStrategy(GROUP_ID_CACHE_TTL));
                strats.add(cacheFactory.createBroadcastingStrategy());
                try {
                    groupIDCache = cacheFactory.createCache(cacheName, strats, new JNDIMappedUserGroupIDsCacheDataSource());
                } catch (CacheAlreadyExistsException e) {
                    groupIDCache = cacheFactory.getCache(cacheName);
                }
            } catch (NamingException e) {
                LOG.error("JNDIMappedUser.createGroupIDCache: Could not load Cache Factory.", e);
            } catch (CacheException caeException) {
                LOG.error("JNDIMappedUser.createGroupIDCache: Could not create Cache.", caeException);
            }
        }
    }

    /**
     * The null check here is not synchronized; createGroupIDCache repeats it under the lock, so a
     * race only causes one extra locked check. The result can still be null when creation failed.
     */
    protected static Cache getGroupIDCache() {
        if (groupIDCache == null) {
            createGroupIDCache();
        }
        return groupIDCache;
    }

    /**
     * Removes only this user's entry, so the next getGroupIDs call reloads it through the data
     * source; a cache failure is only logged at debug level.
     */
    public void invalidateGroupIDsCache() {
        LOG.debug(new StringBuffer().append("JNDIMappedUser.invalidateGroupIDsCache: invalidating cache groupIDs for user ").append(this.dn.toString()).toString());
        try {
            Cache cache = getGroupIDCache();
            if (cache != null) {
                cache.invalidate(getGroupIDsCacheKey());
            }
        } catch (CacheException e) {
            LOG.debug(new StringBuffer().append("JNDIMappedUser.invalidateGroupIDsCache: FAILED invalidating cache groupIDs for user ").append(this.dn.toString()).toString(), e);
        }
    }

    /**
     * Passes the upgrade on to the matching SQL user; when none is found it logs an error and
     * returns without doing anything else.
     */
    public void upgradeTo4_0() {
        LOG.debug("JNDIMappedUser.upgradeTo4_0(): will call upgradeTo4_0() for SQL user");
        String username = getUserName();
        String domain = getDomain();
        User sqlUser = null;
        if (!JNDIDictionary.getFilterUser()) {
            sqlUser = getJNDIMappedUserManager().getMappedUserManager().getUserFromUserName(username);
        } else {
            sqlUser = getJNDIMappedUserManager().getMappedUserManager().getUserFromUserNameAndDomain(username, domain);
        }
        if (sqlUser == null) {
            LOG.error(new StringBuffer().append("JNDIMappedUser.upgradeTo4_0(): username(").append(username).append(") domain(").append(domain).append(") not found in SQL").toString());
            return;
        }
        sqlUser.upgradeTo4_0();
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so it can be used in
     * the static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * The cache key is the user object itself, and load picks exactly one source in priority
     * order: SQL group manager, membership attribute, LDAP group search, then the group cache.
     */
    public static class JNDIMappedUserGroupIDsCacheDataSource extends CacheDataSource {
        private ContextPool contextPool;

        /**
         * A pool name of "default", in any letter case, selects the default pool; any other name
         * is looked up by name.
         */
        JNDIMappedUserGroupIDsCacheDataSource() {
            String contextpoolName = JNDIDictionary.getContextpool();
            if (contextpoolName.equalsIgnoreCase("default")) {
                this.contextPool = ContextPoolManager.getDefaultPool();
            } else {
                this.contextPool = ContextPoolManager.getPool(contextpoolName);
            }
        }

        /**
         * The properties map is ignored.
         */
        public Object load(Object key, Map properties) throws CacheException {
            return load(key);
        }

        public Object load(Object key) {
            JNDIUser user = (JNDIUser) key;
            String userDN = user.getDN().toString();
            Set groupIDSet = new HashSet();
            JNDIMappedUser.LOG.debug(new StringBuffer().append("JNDIMappedUserGroupIDsCacheDataSource: loading cache groupIDs for user ").append(userDN).toString());
            // Opens a connection through a new SQLUserManager for each load and binds the user ID
            // as the only parameter of the loadGroupIDs statement. On an SQLException the IDs read
            // so far are kept and returned, and each resource is closed only if it was opened.
            if (JNDIDictionary.isUserGroupManagerSQL()) {
                int userID = user.getID();
                JNDIMappedUser.LOG.debug("JNDIMappedUserGroupIDsCacheDataSource: use SQL User Group Manager");
                SQLUserManager mappedUserManager = new SQLUserManager();
                Connection con = null;
                PreparedStatement s = null;
                ResultSet rs = null;
                try {
                    con = mappedUserManager.getConnection();
                    s = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("loadGroupIDs"));
                    s.setInt(1, userID);
                    rs = s.executeQuery();
                    while (rs.next()) {
                        int next_group_ID = rs.getInt("group_id");
                        groupIDSet.add(new Integer(next_group_ID));
                    }
                } catch (SQLException e) {
                    JNDIMappedUser.LOG.debug(new StringBuffer().append("JNDIMappedUserGroupIDsCacheDataSource: ").append(e).toString());
                } finally {
                    if (rs != null) {
                        DBManagerUtils.closeResultSet(rs);
                    }
                    if (s != null) {
                        DBManagerUtils.closeStatement(s);
                    }
                    if (con != null) {
                        mappedUserManager.closeConnection(con);
                    }
                }
            } else if (JNDIDictionary.isUserGroupMembershipAttributeSet()) {
                JNDIMappedUser.LOG.debug(new StringBuffer().append("JNDIMappedUserGroupIDsCacheDataSource: loading cache groupIDs from LDAP by querying the user attribute(").append(JNDIDictionary.getUserGroupMembershipAttribute()).append(")").toString());
                groupIDSet = JNDIUser.getGroupIDsSetFromUserGroupMembershipAttribute(user);
            } else if (JNDIDictionary.getUserCacheFromLdap()) {
                // The full DN is lower-cased before being put into the group search statement.
                String fullDN = user.getFullDN().toString().toLowerCase();
                JNDIMappedUser.LOG.debug("JNDIMappedUserGroupIDsCacheDataSource: loading cache groupIDs from LDAP by querying groups");
                SearchControls controls = new SearchControls();
                // Groups below the group context are found too.
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                // Only the group RDN attribute is requested, because each result is just turned
                // into a group name.
                String[] returnAttrs = {JNDIDictionary.getGroupRDNAttribute()};
                controls.setReturningAttributes(returnAttrs);
                boolean isBadContext = false;
                DirContext context = null;
                try {
                    context = (DirContext) this.contextPool.getContext();
                    NamingEnumeration enumeration = JNDIUtils.search(context, JNDIDictionary.getGroupContext(), JNDIDictionary.getStatementForGroupsByID(fullDN), controls);
                    while (enumeration.hasMore()) {
                        SearchResult result = (SearchResult) enumeration.next();
                        Attribute attr = result.getAttributes().get(JNDIDictionary.getGroupRDNAttribute());
                        // A result counts only when its RDN attribute exists, has at least one
                        // value and that first value is a String; the group name is then resolved
                        // to an ID through the default group manager, and unknown groups are
                        // skipped with a warning.
                        if (null != attr) {
                            if (attr.size() > 0) {
                                Object object = attr.get();
                                if (object instanceof String) {
                                    String groupName = JNDIDictionary.getGroupName(result);
                                    UserGroup userGroup = UserGroupManager.getDefaultUserGroupManager().getGroup(groupName);
                                    if (userGroup != null) {
                                        int groupID = userGroup.getID();
                                        try {
                                            groupIDSet.add(new Integer(groupID));
                                        } catch (NumberFormatException e) {
                                            JNDIMappedUser.LOG.warning(new StringBuffer().append("JNDIMappedUserGroupIDsCacheDataSource: NumberFormatException group(").append(groupName).append(") groupID(").append(groupID).append("), skip it").toString());
                                        }
                                    } else {
                                        JNDIMappedUser.LOG.warning(new StringBuffer().append("JNDIMappedUserGroupIDsCacheDataSource: group(").append(groupName).append(") not found in cache, skip it").toString());
                                    }
                                }
                            }
                        }
                    }
                    enumeration = null;
                } catch (TimeoutException e) {
                    // A failure sets the result to null, so getGroupIDs invalidates the entry, and
                    // the context goes back to the pool as bad rather than being reused.
                    isBadContext = true;
                    groupIDSet = null;
                    JNDIMappedUser.LOG.error("JNDIMappedUserGroupIDsCacheDataSource: timeout", e);
                } catch (NamingException e) {
                    isBadContext = true;
                    groupIDSet = null;
                    JNDIMappedUser.LOG.error("JNDIMappedUserGroupIDsCacheDataSource: error", e);
                } finally {
                    if (context != null) {
                        if (!isBadContext) {
                            this.contextPool.returnContext(context);
                        } else {
                            this.contextPool.returnBadContext(context);
                        }
                    }
                }
            } else {
                // Used when no other source is configured: the IDs come from the group cache by
                // user ID.
                int userID = user.getID();
                JNDIMappedUser.LOG.debug("JNDIMappedUserGroupIDsCacheDataSource: loading cache groupIDs from group.userUDs cache (PERFORMANCE)");
                groupIDSet = JNDIUser.getGroupIDsSetFromGroupCache(userID);
            }
            // A logged size of -1 means the loader is returning null.
            int size = -1;
            if (groupIDSet != null) {
                size = groupIDSet.size();
            }
            JNDIMappedUser.LOG.debug(new StringBuffer().append("JNDIMappedUserGroupIDsCacheDataSource: done loading cache groupIDs(").append(size).append(") for user ").append(userDN).toString());
            return groupIDSet;
        }
    }
}
