/*
 * Caches directory user groups in memory and keeps them in step with the directory through pooled
 * JNDI contexts. init picks a read pool and a write pool, then starts loadAllGroups on a
 * background thread. getGroup(String) calls loadAllGroups first; that returns at once while the
 * cache is valid and otherwise rebuilds the ID, UID and name caches under one static mutex,
 * retrying failed passes. Single groups are fetched with loadGroupByName and reloadGroup, created
 * and deleted through the *0 hooks, and member attributes are rewritten by updateReferences on the
 * write pool. The search methods return each borrowed context in a finally block, as a bad context
 * after a timeout or naming error, and a GroupListener applies directory adds, removals and
 * renames to the caches when the cache never expires.
 */
package com.ixrotia.users.jndiusermanager;

import com.ixrotia.category.CategoryItem;
import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jndi.ContextFactory;
import com.ixrotia.jndi.ContextPool;
import com.ixrotia.jndi.ContextPoolManager;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroupManager;
import com.ixrotia.users.jndiusermanager.tools.JNDITest;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.CommunicationException;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.NamingListener;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class JNDIUserGroupManager extends UserGroupManager {
    private static final LogWrapper LOG = new LogWrapper(
            JNDIUserGroupManager.class,
            "com.ixrotia.users.jndiusermanager");

    public static final String SERVICE_NAME = "Vignette JNDIUserGroupManager for LDAP";
    /**
     * Only the exact string "true" turns this on; together with DEBUG logging it enables the
     * elapsed-time measurement in getContext(ContextPool).
     */
    protected static final boolean debug = JNDIDictionary.getDebug().equals(
            "true");
    // cache timeout in millisecond
    private static final long CACHE_TIMEOUT = JNDIDictionary
            .getGroupCacheTimeout();

    /**
     * Number of extra passes loadAllGroups may make after a failed one; with a value of 2, a load
     * that keeps failing runs three passes in total.
     */
    private final int MAX_RETRIES = StringUtils
            .getInt(JNDIDictionary.getSearchRetries());

    /**
     * Pause in milliseconds before every pass after the first, passed directly to Thread.sleep; an
     * interruption during the sleep is swallowed and the pass runs anyway.
     */
    private final int RETRIES_DELAY = StringUtils
            .getInt(JNDIDictionary.getSearchRetriesDelay());
    /**
     * When true, a failure at any point of a load pass marks the pass as failed; when false, only
     * a failure before the first group was counted does.
     */
    private boolean anyError = false;
    //only one thread at a time runs through loadAllGroups
    private static Object loadAllGroupsMutex = new Object();
    /**
     * Set only after a pass ends without errorLoadingCache and cleared by reloadAllGroups; with
     * groupCacheLoadedTime it decides whether loadAllGroups does any work.
     */
    private boolean groupCacheLoaded = false;
    private long groupCacheLoadedTime = -1;
    /**
     * Name-keyed cache, replaced by a new table at the start of each load pass and also changed by
     * create, delete, reload and listener events; getGroup(String) reads only this table.
     */
    protected OrderedHashtable groupCacheByName = new OrderedHashtable();

    /**
     * Read pool for all searches and getBaseDN; closeContext and closeBadContext always hand
     * contexts back to this pool.
     */
    private ContextPool contextPool = null;
    /**
     * Write pool used through getWriteContext by updateReferences; its contexts go back through
     * closeWriteContext or closeBadWriteContext.
     */
    private ContextPool writeContextPool = null;

    /**
     * Filled lazily by getBaseDN, lower-cased, and kept for the life of the manager once set.
     */
    private String baseDN;

    /**
     * Page size read from JNDIUserQuery in the paged branch of loadAllGroups and reused when the
     * next page is requested with the returned cookie; it stays 0 until that branch runs.
     */
    private int maxPageSize = 0;

    /**
     * Both pools are looked up before the background load starts, since loadAllGroups borrows from
     * contextPool at once; a pool name of "default" in any letter case selects the default pool.
     * super.init runs only after the load thread has been started, so the load may already be
     * under way.
     */
    public void init(ServiceConfig config) {
        //setup read context pool
        String contextpoolName = JNDIDictionary.getGroupContextpool();
        if (contextpoolName.equalsIgnoreCase("default"))
            this.contextPool = ContextPoolManager.getDefaultPool();
        else
            this.contextPool = ContextPoolManager.getPool(contextpoolName);

        //setup write context pool
        contextpoolName = JNDIDictionary.getGroupWriteContextpool();
        if (contextpoolName.equalsIgnoreCase("default"))
            this.writeContextPool = ContextPoolManager.getDefaultPool();
        else
            this.writeContextPool = ContextPoolManager.getPool(contextpoolName);

        // Under the JNDITest tool no load is started here; the cache then fills on the first
        // getGroup(String) call, which runs loadAllGroups itself.
        if (JNDITest.isRunning()) {
            LOG
                    .debug("JNDIUserGroupManager.init: skip calling loadAllGroups()");
        } else {
            LOG
                    .debug("JNDIUserGroupManager.init: call loadAllGroups() in a thread");
            new LoadAllGroupsThread(this).start();
        }

        super.init(config);
    }

    public String getName() {
        return SERVICE_NAME;
    }

    public void reloadAllGroups() {
        groupCacheLoaded = false;
        /*
         it's ok if the above line is not synchronized. either
         loadAllGroups will reload groups or the groups will be reloaded later.
         we don't want to empty the caches then have  loaded by two threads at
         the same time
         
         assume it was synchronized everything is done in loadAllGroups
         */

        loadAllGroups();
    }

    /**
     * Valid means loaded and, unless CACHE_TIMEOUT is -1, younger than the timeout: with a timeout
     * of 60000 and a load finished at time 1000, the cache is valid while now is below 61000, and
     * a call at 61000 or later reloads.
     */
    private boolean isGroupCacheValid() {
        long now = System.currentTimeMillis();
        return (groupCacheLoaded && (CACHE_TIMEOUT == -1 || now < groupCacheLoadedTime + CACHE_TIMEOUT));
    }

    /**
     * Rebuilds all three group caches from one subtree search of the group context, in passes that
     * repeat until one ends without errorLoadingCache or the retries are used up. The loaded flag
     * and time are set only after a clean pass; after a failed last pass the partly filled caches
     * stay in place but the cache stays invalid, so the next call starts a full load again.
     */
    public void loadAllGroups() {
        int searchRetry = 0;
        long start = 0;
        long elapsed = 0;
        int count = 0;
        boolean errorLoadingCache = false;

        /*
          don't own the lock yet
          
          could be called lots of time, other threads can't own the mutex lock 
          before the 
          original thread finishes loading the groups,this allows the other threads
          to know if the the cache is loading or not... 
         */

        if (isGroupCacheValid()) {
            return;
        }

        // The mutex is static, so loads of every instance of this class are serialised, not only
        // loads of this one; threads that arrive during a load block here and then normally return
        // at the second validity check.
        synchronized (loadAllGroupsMutex) {
            //check again... cause thread could be waiting on this mutex, by 
            //then the cache was loaded (loaded by another thread)
            if (isGroupCacheValid()) {
                LOG
                        .debug("JNDIUserGroupManager.loadAllGroups: bail out because cache for groups was loaded/reloaded by another thread");
                return;
            }

            LOG
                    .info("JNDIUserGroupManager.loadAllGroups: loading all the groups in the cache");

            // Each pass resets its counters and error flags; searchRetry counts finished passes
            // and is checked at the end of the loop body.
            while (true) {
                if (searchRetry > 0) {
                    LOG.debug("JNDIUserGroupManager.loadAllGroups: sleeping "
                            + RETRIES_DELAY + " ms");

                    try {
                        Thread.sleep(RETRIES_DELAY);
                    } catch (Exception e) {
                    }
                }

                LOG
                        .debug("JNDIUserGroupManager.loadAllGroups: loading cache for groups");

                start = System.currentTimeMillis();
                elapsed = 0;
                count = 0;

                // Chooses how each search result becomes a group: "true" loads it again by name
                // during the search, "later" collects names and loads them after the search
                // context is returned, and any other value builds the group from the result's own
                // attributes.
                String useReload = JNDIDictionary.getGroupUseReload();
                ArrayList groupsList = new ArrayList();
                NamingEnumeration enumeration = null;
                byte cookie[] = null;
                errorLoadingCache = false;
                boolean isBadContext = false;
                DirContext context = null;
                try {
                    context = getContext();
                    SearchControls ctrl = new SearchControls();
                    ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

                    // Unless group IDs are fetched at startup, the search asks only for the RDN,
                    // description and the three portal attributes; in both reload modes that list
                    // is then replaced by an empty one, because every group is fetched again
                    // through loadGroupByName.
                    if (!JNDIDictionary.getGroupIDStartup().equals("true")) {
                        ctrl.setReturningAttributes(new String[] {
                                JNDIDictionary.getGroupRDNAttribute(),
                                JNDIDictionary.getGroupAttribute("description"),
                                JNDIDictionary.getGroupAttribute("portaluid"),
                                JNDIDictionary
                                        .getGroupAttribute("portalowner"),
                                JNDIDictionary
                                        .getGroupAttribute("portalcreateddate") });
                    }
                    //we don't need attributes cause we will be performing a group reload or
                    //not even do it until later
                    if (useReload.equals("true") || useReload.equals("later")) {
                        //we don't need attributes
                        ctrl.setReturningAttributes(new String[] {});
                    }

                    //microsoft
                    if (JNDIDictionary.isMicrosoftAD()) {
                        // The page size comes from a JNDIUserQuery built on the default user
                        // manager, which this cast requires to be a JNDIUserManager. If creating
                        // the paged-results control throws IOException, no control is set and the
                        // search runs unpaged.
                        Control pageControl = null;
                        try {
                            JNDIUserQuery query = new JNDIUserQuery(
                                    (JNDIUserManager) UserManager
                                            .getDefaultUserManager());
                            maxPageSize = query.getMaxPageSize();

                            pageControl = new PagedResultsControl(maxPageSize);
                            LOG
                                    .debug("JNDIUserGroupManager.loadAllGroups: MaxPageSize -> setting page control");
                            ((LdapContext) context)
                                    .setRequestControls(new Control[] { pageControl });
                        }
                        catch (IOException e) {
                            LOG
                                    .debug("JNDIUserGroupManager.loadAllGroups: MaxPageSize -> IOException -> no paging");
                        }
                    }

                    //new loading, kill old caches
                    groupCacheByID = new Hashtable();
                    // The caches are swapped for new empty tables only after the context and
                    // search controls are ready, so a failure in getContext leaves the previous
                    // contents untouched.
                    groupUIDToIDMapping = new Hashtable();
                    groupCacheByName = new OrderedHashtable();

                    String ldap = JNDIDictionary.getStatement(
                            "loadAllGroups", null);

                    // One search per page: without paging, cookie stays null and the body runs
                    // once; with paging it repeats while the server returns a non-empty cookie, so
                    // 2500 matching groups at a page size of 1000 take three searches.
                    do {
                        enumeration = JNDIUtils.search(context,
                                JNDIDictionary.getGroupContext(), ldap, ctrl);
                        // Stays true when the page had no results, and then no cookie is read for
                        // another page.
                        boolean emptyEnum = true;

                        //read the enum
                        while (enumeration.hasMore()) {
                            emptyEnum = false;

                            SearchResult result = (SearchResult) enumeration
                                    .next();
                            String groupDN = result.getName();
                            try {
                                UserGroup group = null;
                                // Each name is loaded with loadGroupByName while this pass still
                                // holds its own search context, so the read pool must be able to
                                // lend a second context at the same time.
                                if (useReload.equals("true")) {
                                    String name = JNDIDictionary
                                            .getLastValue(groupDN);

                                    LOG
                                            .debug("JNDIUserGroupManager.loadAllGroups: loading["
                                                    + name
                                                    + "] count["
                                                    + count
                                                    + "]");
                                    group = loadGroupByName(name);
                                    updateGroupCache(group);
                                } else if (useReload.equals("later")) {
                                    String name = JNDIDictionary
                                            .getLastValue(groupDN);
                                    // Only the name is kept here; these groups are built after the
                                    // finally block has returned the search context.
                                    groupsList.add(name);
                                    LOG
                                            .debug("JNDIUserGroupManager.loadAllGroups: later group["
                                                    + name
                                                    + "] count["
                                                    + count
                                                    + "] will load later");
                                } else {
                                    long stime = System.currentTimeMillis();
                                    group = makeUserGroup(result);
                                    updateGroupCache(group);

                                    long etime = (System.currentTimeMillis() - stime);

                                    LOG
                                            .debug("JNDIUserGroupManager.loadAllGroups: loaded group["
                                                    + group.getName()
                                                    + "] count["
                                                    + count
                                                    + "] took "
                                                    + etime + " ms");
                                }

                                // count rises for every result that passed without an exception,
                                // including names only queued in "later" mode and groups that
                                // updateGroupCache skipped.
                                count++;
                            } catch (Exception e) {
                                // With anyError false, a bad result fails the pass only while
                                // count is still 0: if the first result throws, the pass fails and
                                // is retried, but if the sixth throws after five were counted, it
                                // is only logged.
                                if (anyError || count == 0) {
                                    errorLoadingCache = true;
                                }

                                LOG
                                        .error(
                                                "JNDIUserGroupManager.loadAllGroups: exception when loading: "
                                                        + result, e);
                            }
                        }

                        enumeration = null;

                        //active directory paging: pick up the cookie for the next page
                        if (JNDIDictionary.isMicrosoftAD() && !emptyEnum) {
                            //must figure out what cursor to use
                            cookie = JNDIUserSet
                                    .getCookie(((LdapContext) context)
                                            .getResponseControls());
                            // An empty cookie marks the last page; a non-empty one is sent back
                            // with the same page size so the next search in the do loop continues
                            // after this page.
                            if (cookie != null && cookie.length != 0) {
                                try {
                                    LOG
                                            .debug("JNDIUserGroupManager.getUsers: MaxPageSize -> setting page control with cookie");
                                    Control pageControl = new PagedResultsControl(
                                            maxPageSize, cookie, false);
                                    ((LdapContext) context)
                                            .setRequestControls(new Control[] { pageControl });
                                } catch (IOException e) {
                                    LOG
                                            .debug("JNDIUserGroupManager.loadAllGroups: MaxPageSize -> IOException -> no paging");
                                }
                            }
                        }

                    } while (cookie != null && cookie.length != 0);
                } catch (TimeoutException e) {
                    // A timeout or naming error ends this pass's search, including any remaining
                    // pages, and the context goes back through closeBadContext instead of
                    // closeContext.
                    if (anyError || count == 0) {
                        errorLoadingCache = true;
                    }

                    isBadContext = true;
                    LOG.error("JNDIUserGroupManager.loadAllGroups: timeout", e);
                } catch (NamingException e) {
                    if (anyError || count == 0) {
                        errorLoadingCache = true;
                    }

                    isBadContext = true;
                    LOG.error("JNDIUserGroupManager.loadAllGroups: error", e);
                } finally {
                    if (context != null) {
                        if (!isBadContext) {
                            closeContext(context);
                        } else {
                            closeBadContext(context);
                        }
                    }
                }

                // Runs after the search context is back in the pool, so each loadGroupByName here
                // borrows a context while this pass holds no other; a failed name is logged and
                // the remaining names still load.
                if (useReload.equals("later")) {
                    Iterator iter = groupsList.iterator();
                    while (iter.hasNext()) {
                        String name = (String) iter.next();
                        try {
                            UserGroup group = loadGroupByName(name);
                            updateGroupCache(group);
                            LOG
                                    .debug("JNDIUserGroupManager.loadAllGroups: later group["
                                            + name + "] loaded");
                        } catch (Exception e) {
                            if (anyError || count == 0) {
                                errorLoadingCache = true;
                            }
                            LOG
                                    .error(
                                            "JNDIUserGroupManager.loadAllGroups: later loading: "
                                                    + name, e);
                        }
                    }
                }

                // When user or parent/child relationships are set to "later", each cached group is
                // asked for them now and the returned IDs are discarded; this runs on every pass,
                // also on one that failed.
                if (JNDIDictionary.getGroupParentIDStartup().equals("later")
                        || JNDIDictionary.getGroupIDStartup().equals("later")) {
                    Iterator groups = groupCacheByID.values().iterator();
                    while (groups.hasNext()) {
                        UserGroup group = (UserGroup) groups.next();
                        String name = group.getName();
                        if (JNDIDictionary.getGroupIDStartup().equals("later")) {
                            LOG
                                    .debug("JNDIUserGroupManager.loadAllGroups: loading group["
                                            + name + "] user relationships");
                            group.getUserIDs();
                        }

                        if (JNDIDictionary.getGroupParentIDStartup().equals(
                                "later")) {
                            LOG
                                    .debug("JNDIUserGroupManager.loadAllGroups: loading group["
                                            + name
                                            + "] parent/child relationships");
                            group.getParentGroupIDs();
                            group.getChildGroupIDs();
                        }
                    }
                }
                //exit if loaded without error or out of retries
                searchRetry++;
                // Leaves the loop after a clean pass or once searchRetry exceeds MAX_RETRIES; with
                // MAX_RETRIES 0 there is exactly one pass whatever its outcome.
                if (searchRetry > MAX_RETRIES || !errorLoadingCache) {
                    break;
                }
            } //end while

            if (errorLoadingCache) {
                LOG
                        .debug("JNDIUserGroupManager.loadAllGroups: an error occurred, not done loading cache");
            } else {
                //set up a listener on the group context
                if (CACHE_TIMEOUT == -1
                        && JNDIDictionary.getGroupCacheListener()) {
                    // Attached only when the cache never expires; with a finite timeout the cache
                    // is instead rebuilt on the first getGroup(String) after expiry.
                    setupGroupListener();
                }

                // The load time is taken after the listener setup, so the timeout window starts
                // when the whole load has completed.
                groupCacheLoaded = true;
                groupCacheLoadedTime = System.currentTimeMillis();
                elapsed = (groupCacheLoadedTime - start);

                LOG
                        .info("JNDIUserGroupManager.loadAllGroups: done loading group cache("
                                + count + ") took " + elapsed + " ms");
            }
        } // end synchronized
    }

    /**
     * Opens a new context through ContextFactory from the given environment instead of borrowing
     * one from a pool, so it is never handed back to a pool. Communication and other naming errors
     * are logged and null is returned.
     */
    private DirContext getEventContext(Hashtable env) {
        DirContext eventContext = null;

        LOG.debug("JNDIUserGroupManager.getEventContext: ");
        try {
            ContextFactory cf = new ContextFactory(env);
            eventContext = (DirContext) cf.getNewContext();
        } catch (CommunicationException e) {
            LOG
                    .error(
                            "JNDIUserGroupManager.getEventContext: CommunicationException occurred, while getting a context",
                            e);
        } catch (NamingException e) {
            LOG
                    .error(
                            "JNDIUserGroupManager.getEventContext: error occurred while getting a context",
                            e);
        }
        return eventContext;
    }

    /**
     * A pooled context is borrowed only to copy its environment; the new event context is looked
     * up at the group context and a GroupListener is registered for it and everything below it. On
     * success the pooled context returns to the pool while the event context stays open to deliver
     * events; on a timeout or naming error both are closed.
     */
    private void setupGroupListener() {
        boolean isBadContext = false;
        DirContext context = null;
        DirContext eventContext = null;
        try {
            context = getContext();
            eventContext = getEventContext(context.getEnvironment());

            EventContext groupEventContext = (EventContext) eventContext
                    .lookup(JNDIDictionary.getGroupContext());

            //listening at the group context object and everything below it
            NamingListener groupListener = new GroupListener();
            groupEventContext.addNamingListener(
                    "",
                    EventContext.SUBTREE_SCOPE,
                    groupListener);
        } catch (TimeoutException e) {
            isBadContext = true;
            LOG.error("JNDIUserGroupManager.setupGroupListener: timeout", e);
        } catch (NamingException e) {
            isBadContext = true;
            LOG.error("JNDIUserGroupManager.setupGroupListener: error", e);
        } finally {
            if (context != null) {
                if (!isBadContext) {
                    closeContext(context);
                } else {
                    closeBadContext(context);
                    try {
                        eventContext.close();
                    } catch (NamingException e) {
                    }
                }

            }
        }

    }

    /**
     * Puts the group into the ID, UID-to-ID and name caches together, so this path adds a group to
     * all three or to none. Null groups and groups whose unique ID is null or "-1" are logged and
     * skipped; a later put under the same ID, UID or name replaces the earlier entry.
     */
    private void updateGroupCache(UserGroup group) {
        if (group != null) {
            Integer groupID = new Integer(group.getID());
            String groupName = group.getName();
            String groupUID = group.getUniqueID();

            LOG.debug("JNDIUserGroupManager.updateGroupCache: group["
                    + groupName + "] ID[" + groupID + "] UID[" + groupUID
                    + "] " + group);

            if (groupUID == null || groupUID.equals("-1")) {
                LOG.error("JNDIUserGroupManager.updateGroupCache: group["
                        + groupName + "] ID[" + groupID + "] UID[" + groupUID
                        + "] is wrong, skip it");
            } else {
                groupCacheByID.put(groupID, group);
                groupUIDToIDMapping.put(groupUID, groupID);
                groupCacheByName.put(groupName, group);
            }
        } else {
            LOG.debug("JNDIUserGroupManager.updateGroupCache: group is null, skip it");
        }
    }

    /**
     * The group name is taken from the result by JNDIDictionary.getGroupName, and the attributes
     * passed on are only those the calling search asked for in its SearchControls.
     */
    protected UserGroup makeUserGroup(SearchResult result) throws Exception {
        String groupName = JNDIDictionary.getGroupName(result);
        UserGroup group = new JNDIUserGroup(groupName, result.getAttributes(),
                this);
        return group;
    }

    protected UserGroup makeUserGroup(String name, String description,
            UserGroupManager manager) throws Exception {
        return new JNDIUserGroup(name, description, manager);
    }

    protected UserGroup makeUserGroup(String name, String description, String uniqueID, int id,
            UserGroupManager manager) throws Exception {
        return new JNDIUserGroup(name, description, id, manager);
    }

    /**
     * Calls loadAllGroups first, which returns immediately while the cache is valid and otherwise
     * blocks until a load finishes; the lookup then reads only the name cache and returns null for
     * a name not in it.
     */
    public UserGroup getGroup(String groupName) {
        //lots of groups can't be sitting on or waiting on this mutex before the 
        //original thread finishes loading the groups, this allows the other threads
        //to know if the the cache is loading or not
        loadAllGroups();

        return (UserGroup) groupCacheByName.get(groupName);
    }

    /**
     * On success the new group is put in the name cache, replacing any group already cached under
     * that name; any exception while building it becomes a PersistificationException.
     */
    protected UserGroup createGroup0(String groupName, String description)
            throws PersistificationException {
        try {
            UserGroup group = makeUserGroup(groupName, description, this);
            groupCacheByName.put(groupName, group);
            return group;
        } catch (Exception e) {
            throw new PersistificationException(
                    "JNDIUserGroupManager.createGroup0: creating group");
        }
    }

    /**
     * The numeric ID is the text after the last semicolon of uid: for "abc;42", lastIndexOf gives
     * 3 and substring(4) parses as 42, while a uid without a semicolon is parsed whole, so "17"
     * gives 17. The variable first holds the index and then the parsed ID; text that is not a
     * number throws PersistificationException.
     */
    public UserGroup createGroupWithUID0(String groupName, String description,
            String uid) throws PersistificationException {
        int lastSemiNumberPos = -1;
        try {
            lastSemiNumberPos = uid.lastIndexOf(";");
            lastSemiNumberPos = (new Integer(uid
                    .substring(lastSemiNumberPos + 1)).intValue());
        } catch (NumberFormatException e) {
            throw new PersistificationException(
                    "JNDIUserGroupManager.createGroupWithUID0: Internal error extracting from id: "
                            + uid);
        }

        try {
            UserGroup group = makeUserGroup(groupName, description, uid,
                    lastSemiNumberPos, this);
            groupCacheByName.put(groupName, group);
            return group;
        } catch (Exception e) {
            throw new PersistificationException(
                    "JNDIUserGroupManager.createGroupWithUID0: Internal error creating usergroup with id: "
                            + uid);
        }
    }

    /**
     * The directory entry is removed first, then the group's permissions by its ID as a string;
     * the name cache and the user manager are cleaned only if both succeed, so a refused or failed
     * delete leaves the group cached. The cast requires a JNDIUserGroup.
     */
    protected void deleteGroup0(UserGroup group) throws PersistificationException {
        try {
            String groupID = String.valueOf(group.getID());

            ((JNDIUserGroup) group).removeFromDirectory();
            PermissionsManager permissionsManager = PermissionsManager
                    .getInstance();
            permissionsManager.deleteGroup(groupID);
        } catch (NoPermissionException e) {
            throw new PersistificationException(
                    "JNDIUserGroupManager.deleteGroup0: no permission to delete");
        } catch (NamingException e) {
            throw new PersistificationException(
                    "JNDIUserGroupManager.deleteGroup0: " + e.getMessage());
        }
        groupCacheByName.remove(group.getName());
        UserManager.getDefaultUserManager().cleanUpAfterDeletedGroup(
                group.getID());
    }

    /**
     * Returns the first match that can be built, or null when nothing matches or every match
     * fails. A timeout or naming error is logged and thrown as PersistificationException.
     */
    public UserGroup loadGroupByName(String name)
            throws PersistificationException {
        NamingEnumeration enumeration = null;
        boolean isBadContext = false;
        DirContext context = null;
        try {
            context = getContext();

            SearchControls ctrl = new SearchControls();
            ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

            if (!JNDIDictionary.getGroupIDStartup().equals("true")) {
                ctrl.setReturningAttributes(new String[] {
                        JNDIDictionary.getGroupRDNAttribute(),
                        JNDIDictionary.getGroupAttribute("description"),
                        JNDIDictionary.getGroupAttribute("portaluid"),
                        JNDIDictionary.getGroupAttribute("portalowner"),
                        JNDIDictionary.getGroupAttribute("portalcreateddate") });
            }

            // The query text comes from the "loadUserNames" statement with the group name as its
            // argument and is run over the whole group subtree.
            String ldap = JNDIDictionary.getStatement("loadUserNames", name);
            enumeration = JNDIUtils.search(context, JNDIDictionary
                    .getGroupContext(), ldap, ctrl);
            if (enumeration.hasMore()) {
                while (enumeration.hasMore()) {
                    SearchResult result = (SearchResult) enumeration.next();
                    try {
                        // Returning inside the try still runs the finally block, so the context is
                        // back in the pool before the group reaches the caller; a result that
                        // cannot be built is logged and the next one is tried.
                        return makeUserGroup(result);
                    } catch (Exception e) {
                        LOG.error("JNDIUserGroupManager.loadGroupByName: "
                                + "loading(" + name + ")", e);
                    }
                }
            } else {
                LOG.info("JNDIUserGroupManager.loadGroupByName: no group("
                        + name + ") found with query(" + ldap + ")");
            }
        } catch (TimeoutException e) {
            isBadContext = true;
            LOG.error(
                    "JNDIUserGroupManager.loadGroupByName: timeout when loading("
                            + name + ")", e);
            throw new PersistificationException("JNDIUserGroupManager.loadGroupByName: timeout when loading(" + name + ")");
        } catch (NamingException e) {
            isBadContext = true;
            LOG
                    .error(
                            "JNDIUserGroupManager.loadGroupByName: error when loading("
                                    + name + ")", e);
            throw new PersistificationException("JNDIUserGroupManager.loadGroupByName: error when loading(" + name + ")");
        } finally {
            enumeration = null;
            if (context != null) {
                if (!isBadContext) {
                    closeContext(context);
                } else {
                    closeBadContext(context);
                }
            }
        }
        return null;
    }

    /**
     * Finds the group by its numeric ID with the "reloadGroups" statement and refreshes only the
     * name cache. Unlike loadGroupByName, a timeout or naming error is only logged here and null
     * is returned, as it is when nothing matches or every match fails.
     */
    public UserGroup reloadGroup(int groupID) throws PersistificationException {
        NamingEnumeration enumeration = null;
        boolean isBadContext = false;
        DirContext context = null;
        try {
            context = getContext();

            SearchControls ctrl = new SearchControls();
            ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

            if (!JNDIDictionary.getGroupIDStartup().equals("true")) {
                ctrl.setReturningAttributes(new String[] {
                        JNDIDictionary.getGroupRDNAttribute(),
                        JNDIDictionary.getGroupAttribute("description"),
                        JNDIDictionary.getGroupAttribute("portaluid"),
                        JNDIDictionary.getGroupAttribute("portalowner"),
                        JNDIDictionary.getGroupAttribute("portalcreateddate") });
            }

            String ldap = JNDIDictionary.getStatement("reloadGroups",
                    String.valueOf(groupID));
            enumeration = JNDIUtils.search(context, JNDIDictionary
                    .getGroupContext(), ldap, ctrl);

            //if there is an object then use the first one that can be built
            if (enumeration.hasMore()) {
                while (enumeration.hasMore()) {
                    SearchResult result = (SearchResult) enumeration.next();
                    try {
                        UserGroup group = makeUserGroup(result);

                        LOG.debug("JNDIUserGroupManager.reloadGroup: " + group);

                        // The old group is read before the name cache changes, so its old name is
                        // still known after a rename: a group renamed from "Sales" to "Sales EU"
                        // ends with only "Sales EU" in the name cache.
                        UserGroup oldGroup = getGroup(groupID);
                        if (group == null) {
                            if (oldGroup != null) {
                                groupCacheByName.remove(oldGroup.getName());
                            }
                        } else {
                            if (oldGroup != null
                                    && !oldGroup.getName().equals(
                                            group.getName())) {
                                // drop the old name from the cache
                                groupCacheByName.remove(oldGroup.getName());
                            }
                            groupCacheByName.put(group.getName(), group);
                        }
                        return group;
                    } catch (Exception e) {
                        LOG.error("JNDIUserGroupManager.reloadGroup: "
                                + "loading(" + groupID + ")", e);
                    }
                }
            } else {
                LOG
                        .info("JNDIUserGroupManager.reloadGroup: no group with ID("
                                + groupID
                                + ") found with query(" + ldap + ")");
            }
        } catch (TimeoutException e) {
            isBadContext = true;
            LOG.error(
                    "JNDIUserGroupManager.reloadGroup: timeout when loading("
                            + groupID + ")", e);
        } catch (NamingException e) {
            isBadContext = true;
            LOG
                    .error(
                            "JNDIUserGroupManager.reloadGroup: error when loading("
                                    + groupID + ")", e);
        } finally {
            enumeration = null;
            if (context != null) {
                if (!isBadContext) {
                    closeContext(context);
                } else {
                    closeBadContext(context);
                }
            }
        }
        return null;
    }

    public DirContext getContext() throws NamingException, TimeoutException {
        return getContext(contextPool);
    }

    public DirContext getWriteContext() throws NamingException,
            TimeoutException {
        return getContext(writeContextPool);
    }

    /**
     * Borrows a read context once, reads its full name in the namespace, lower-cases it and keeps
     * it; on any exception the error is logged, baseDN stays null and the next call tries again.
     */
    public String getBaseDN() {
        if (baseDN == null) {
            try {
                DirContext context = getContext(contextPool);
                baseDN = context.getNameInNamespace().toLowerCase();
                closeContext(context);
            } catch (Exception e) {
                LOG
                        .error("JNDIUserGroupManager.getBaseDN: error getting baseDN");
            }
        }
        return baseDN;
    }

    /**
     * Borrows a context from the given pool and clears its request controls, because loadAllGroups
     * sets a paged-results control on pooled contexts and returns them with it still set. Timeouts
     * and naming errors are logged and rethrown; a null from the pool is logged and returned as
     * null.
     */
    private DirContext getContext(ContextPool cp) throws NamingException,
            TimeoutException {
        long startTime = -1;
        long endTime = -1;
        DirContext context = null;

        try {
            // Timing runs only when both the debug flag and DEBUG logging are on; the finally
            // block logs the elapsed time even when getting the context failed.
            if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                startTime = System.currentTimeMillis();
            }

            context = (DirContext) cp.getContext();

            if (context == null) {
                LOG
                        .error("JNDIUserGroupManager.getContext: failed to retrieve a Context from the pool.");
            } else {
                //reset the request control to null java pool problem
                ((LdapContext) context).setRequestControls(new Control[] {});
            }
            if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                endTime = System.currentTimeMillis();
            }
        } catch (TimeoutException e) {
            LOG
                    .error(
                            "JNDIUserGroupManager.getContext: pool is unable to retrieve a context in given time.",
                            e);
            throw e;
        } catch (NamingException e) {
            LOG
                    .error(
                            "JNDIUserGroupManager.getContext: error occurred while retrieving a context from the pool.",
                            e);
            throw e;
        } finally {
            if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                endTime = System.currentTimeMillis();
                LOG.debug("JNDIUserGroupManager.getContext: took "
                        + (endTime - startTime) + " ms");
            }
        }
        return context;
    }

    /**
     * Contexts from getContext and getBaseDN belong to the read pool and must come back through
     * closeContext or closeBadContext; the write variants below are for contexts from
     * getWriteContext.
     */
    public void closeContext(Context context) {
        contextPool.returnContext(context);
    }

    public void closeBadContext(Context context) {
        contextPool.returnBadContext(context);
    }

    public void closeWriteContext(Context context) {
        writeContextPool.returnContext(context);
    }

    public void closeBadWriteContext(Context context) {
        writeContextPool.returnBadContext(context);
    }

    /**
     * Removes the user from every group listed in the user's group IDs that getGroup(int) finds; a
     * PersistificationException from one group is ignored so the remaining groups are still
     * processed.
     */
    public void handleDeletedUser(User user) throws PersistificationException {
        int userID = user.getID();

        for (int i = 0; i < user.getGroupIDs().length; i++) {
            int groupID = user.getGroupIDs()[i];
            UserGroup group = getGroup(groupID);
            if (group != null) {
                try {
                    group.removeUser(userID);
                } catch (PersistificationException e) {
                }
            }
        }
    }

    // replaces oldDN with newDN (or drops it when newDN is null) in the
    // groupSearchAttr of every group below templateDN that references it
    public void updateReferences(String templateDN, CompoundName oldDN,
            CompoundName newDN) {
        String msg = "updating references in (" + templateDN + ") from ("
                + oldDN.toString() + ") to (";
        if (newDN != null) {
            msg += newDN.toString() + ")";
        } else {
            msg += "null)";
        }
        LOG
                .debug("JNDIUserGroupManager.updateReferences: " + msg);

        DirContext wcontext = null;
        boolean isBadContext = false;
        try {
            wcontext = getWriteContext();

            // prepare search to find all groups that reference oldDN
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] returnAttrs = { JNDIDictionary.getGroupRDNAttribute(), };

            controls.setReturningAttributes(returnAttrs);

            SearchResult result = null;
            Attribute attribute = null;

            // The same filter, built from oldDN, serves both the search across templateDN and the
            // per-group read below.
            String ldap = JNDIDictionary
                    .getStatementForGroupsByID(oldDN.toString());

            //we don't care if the groups are in the group hierarchy or not
            NamingEnumeration enumeration = JNDIUtils.search(wcontext,
                    templateDN, ldap, controls);

            while (enumeration.hasMore()) {
                //get a group
                result = (SearchResult) enumeration.nextElement();
                //get the rdn attribute from the result
                attribute = result.getAttributes().get(
                        JNDIDictionary.getGroupRDNAttribute());

                // The group's DN is rebuilt as RDN attribute equals escaped name, followed by
                // templateDN, so the second search targets that entry; only the first value of the
                // RDN attribute is used.
                String groupContext = JNDIDictionary.getGroupRDNAttribute()
                        + "="
                        + JNDIDictionary.escapeGroupName((String) attribute
                                .get()) + "," + templateDN;

                LOG.debug("JNDIUserGroupManager.updateReferences: found reference in " + groupContext);

                SearchControls ctrl2 = new SearchControls();
                ctrl2.setSearchScope(SearchControls.SUBTREE_SCOPE);
                String[] attrs = { JNDIDictionary.getGroupSearchAttribute(), };

                ctrl2.setReturningAttributes(attrs);

                //get the groupSearchAttr
                NamingEnumeration enumeration2 = JNDIUtils.search(wcontext,
                        groupContext, ldap, ctrl2);
                Attribute names = new BasicAttribute(JNDIDictionary
                        .getGroupSearchAttribute());

                if (enumeration2.hasMoreElements()) {
                    SearchResult result2 = (SearchResult) enumeration2.next();

                    Attribute attribute2 = result2.getAttributes().get(
                            JNDIDictionary.getGroupSearchAttribute());
                    // A group with no values in the search attribute is skipped without any
                    // modification.
                    if (attribute2 == null || attribute2.size() < 1) {
                        continue;
                    }

                    Object object2;
                    CompoundName testDN;
                    // Members are copied one by one: values that differ from oldDN are kept and a
                    // match is replaced by newDN or dropped when newDN is null, so [A, oldDN, B]
                    // becomes [A, newDN, B], or [A, B] with newDN null; values that are not
                    // strings are not copied.
                    for (int i = 0; i < attribute2.size(); i++) {
                        object2 = attribute2.get(i);
                        if (object2 != null && object2 instanceof String) {
                            testDN = new CompoundName((String) object2,
                                    JNDIDictionary.syntax);

                            //DO NOT create groupDN it might not be complete in a case where there is a
                            //group hierarchy, compare oldDN to TestDN
                            if (oldDN.compareTo(testDN) != 0) {
                                names.add(attribute2.get(i));
                            } else if (newDN != null) {
                                names.add(newDN.toString());
                            }
                        }
                    }

                    //names contains the members of the group
                    //set the groupSearchAttr of the group with the modified member list
                    ModificationItem[] mods = new ModificationItem[1];
                    // REPLACE_ATTRIBUTE writes the whole rebuilt list back, so any value not
                    // re-added above disappears from the entry.
                    mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                            names);
                    JNDIUtils.modifyAttributes(wcontext, groupContext, mods);
                }
                enumeration2 = null;
            }
            enumeration = null;
        } catch (TimeoutException e) {
            // A failure stops the update for all remaining groups; groups already modified keep
            // their changes, and the write context is returned as bad.
            isBadContext = true;
            LOG
                    .error("JNDIUserGroupManager.updateReferences: timeout occurred while "
                            + msg, e);
        } catch (NamingException e) {
            isBadContext = true;
            LOG
                    .error("JNDIUserGroupManager.updateReferences: error occurred while "
                            + msg, e);
        } finally {
            if (wcontext != null) {
                if (!isBadContext) {
                    closeWriteContext(wcontext);
                } else {
                    closeBadWriteContext(wcontext);
                }
            }
        }
    }

    /**
     * Runs one loadAllGroups call off the calling thread for init; callers of getGroup(String)
     * during that time wait on the static load mutex.
     */
    static class LoadAllGroupsThread extends Thread {
        private final JNDIUserGroupManager manager;

        LoadAllGroupsThread(JNDIUserGroupManager manager) {
            this.manager = manager;
        }

        public void run() {
            manager.loadAllGroups();
        }
    }

    // keeps the group caches in sync with changes made directly in the directory
    public class GroupListener implements NamespaceChangeListener {
        /**
         * Filled on first use in removeGroup or objectRenamed from the default group manager,
         * which must then be a JNDIMappedUserGroupManager.
         */
        UserGroupManager mappedManager = null;

        public GroupListener() {
            super();
            LOG.info("JNDIUserGroupManager.GroupListener: started");
        }

        /**
         * getGroup may itself reload the whole cache when it has expired, so a group found there
         * is not loaded again; otherwise it is fetched by name and put into all three caches, or
         * skipped by updateGroupCache when the lookup found nothing.
         */
        private void addGroup(String groupName) {
            UserGroup group = getGroup(groupName);
            if (group == null) {
                try {
                    group = loadGroupByName(groupName);
                    updateGroupCache(group);
                } catch (PersistificationException e) {
                    LOG
                            .error("JNDIUserGroupManager.GroupListener.addGroup: "
                                    + "groupName(" + groupName + ") error("
                                    + e.getMessage() + ")");
                }
            } else {
                LOG
                        .debug("JNDIUserGroupManager.GroupListener.addGroup: "
                                + "groupName("
                                + groupName
                                + ")\talready in cache, might have been created by Vignette Portal");
            }
        }

        /**
         * Drops the group from the ID, UID and name caches, then passes it to
         * updateGroupRelationships with "delete_group". In mapped mode it also deregisters the
         * group's UID through a CategoryItem built from that UID and deletes the group through the
         * mapped manager; a UIDException is logged at debug level and does not stop that delete.
         */
        private void removeGroup(String groupName) {
            UserGroup deletedGroup = getGroup(groupName);
            if (deletedGroup != null) {
                groupCacheByID.remove(new Integer(deletedGroup.getID()));
                groupUIDToIDMapping.remove(deletedGroup.getUniqueID());
                groupCacheByName.remove(groupName);

                updateGroupRelationships(deletedGroup, deletedGroup,
                        "delete_group");

                if (JNDIDictionary.isMappedMode()) {
                    String UID = deletedGroup.getUniqueID();
                    try {
                        UniquelyIdentifiable fakeUIDObject = new CategoryItem(
                                UID, "epi:usergroup.standard");
                        UIDRegistry.getInstance().deregisterUID(fakeUIDObject);
                        LOG
                                .debug("JNDIUserGroupManager.GroupListener.removeGroup: "
                                        + "called deregisterUID(" + UID + ")");
                    } catch (UIDException e) {
                        LOG
                                .debug("JNDIUserGroupManager.GroupListener.removeGroup: "
                                        + "exception(" + e.getMessage()
                                        + ") when calling " + "deregisterUID("
                                        + UID + ")");
                    }

                    //SQL delete
                    if (mappedManager == null) {
                        mappedManager = ((JNDIMappedUserGroupManager) UserGroupManager
                                .getDefaultUserGroupManager())
                                .getMappedUserGroupManager();
                    }
                    mappedManager.deleteGroup(deletedGroup);
                }
            } else {
                LOG
                        .debug("JNDIUserGroupManager.GroupListener.removeGroup: "
                                + "group("
                                + groupName
                                + ") not found in cache, might have been deleted by Vignette Portal");

            }
        }

        /**
         * The event's binding name is relative to the listened group context, and getGroupName
         * turns it into the name used as the cache key.
         */
        public void objectAdded(NamingEvent evt) {
            String bindingName = evt.getNewBinding().getName();
            String groupName = JNDIDictionary.getGroupName(bindingName);

            LOG.debug("JNDIUserGroupManager.GroupListener.objectAdded: "
                    + "groupName(" + groupName + ")");

            addGroup(groupName);
        }

        public void objectRemoved(NamingEvent evt) {
            String bindingName = evt.getOldBinding().getName();
            String groupName = JNDIDictionary.getGroupName(bindingName);

            LOG.debug("JNDIUserGroupManager.GroupListener.objectRemoved: "
                    + "groupName(" + groupName + ")");

            removeGroup(groupName);
        }

        /**
         * A rename keeps the same group object: it is renamed and moved from the old name key to
         * the new one, while the ID and UID caches keep pointing at it. In mapped mode the mapped
         * group of the old name is renamed and saved first; a PersistificationException before the
         * cache change leaves the old key in place.
         */
        public void objectRenamed(NamingEvent evt) {
            String oldBindingName = evt.getOldBinding().getName();
            String groupOldName = JNDIDictionary.getGroupName(oldBindingName);
            String bindingName = evt.getNewBinding().getName();
            String groupName = JNDIDictionary.getGroupName(bindingName);

            LOG.debug("JNDIUserGroupManager.GroupListener.objectRenamed: "
                    + "groupOldName(" + groupOldName + ") groupName("
                    + groupName + ")");

            UserGroup oldGroup = getGroup(groupOldName);
            if (oldGroup != null) {
                try {
                    oldGroup.setName(groupName);

                    // set name on SQL
                    if (JNDIDictionary.isMappedMode()) {
                        if (mappedManager == null) {
                            mappedManager = ((JNDIMappedUserGroupManager) UserGroupManager
                                    .getDefaultUserGroupManager())
                                    .getMappedUserGroupManager();
                        }

                        UserGroup SQLGroup = mappedManager
                                .getGroup(groupOldName);
                        SQLGroup.setName(groupName);
                        SQLGroup.save();
                    }

                    groupCacheByName.remove(groupOldName);
                    groupCacheByName.put(groupName, oldGroup);
                } catch (PersistificationException e) {
                    LOG
                            .error("JNDIUserGroupManager.GroupListener.objectRenamed: "
                                    + "groupOldName(" + groupOldName + ") "
                                    + "error(" + e.getMessage() + ")");
                }
            } else {
                LOG
                        .debug("JNDIUserGroupManager.GroupListener.objectRenamed: "
                                + "groupOldName("
                                + groupOldName
                                + ") not found in cache");
            }
        }

        /**
         * Errors reported by the event source are only logged; the listener is not registered
         * again here.
         */
        public void namingExceptionThrown(NamingExceptionEvent evt) {
            LOG
                    .error("JNDIUserGroupManager.GroupListener.namingExceptionThrown: "
                            + "error(" + evt.getException().getMessage() + ")");
        }
    }
}
