package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.cache.NoSuchCacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.website.admin.external.component.Component;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Manages component permission groups. The groups are stored in the metastore
 * and the list of groups is kept in a cache.
 */
public class InternalComponentPermissionGroupManager {

    /**
     * Built lazily by getInstance, and at most once for the class.
     */
    private static InternalComponentPermissionGroupManager instance = null;

    /**
     * Holds a single entry under CACHE_KEY: the whole sorted group list. It stays null if the
     * CacheFactory lookup or the cache creation fails; the list is then read from the metastore on
     * each call, and there is nothing to invalidate.
     */
    protected Cache permissionGroupCache;
    protected static final String CACHE_REGION_ID = "ComponentRegistry.permissiongroup.cache";
    /**
     * Every add and every remove invalidates this one key. The next read then rebuilds the full
     * list from the metastore.
     */
    protected static final String CACHE_KEY = "permission_group_cache_key";
    protected static final long DEFAULT_CACHE_TTL = 3600000;    // 1 hour default cache TTL
    /**
     * This field is static but assigned in the constructor, so its value is set when the singleton
     * is built. The value is in milliseconds.
     */
    protected static long cacheTTL;

    // data source paths
    protected static final String ROOT_PATH = "/system/adminconsole/components/permission_groups/";
    
    // metastore folder property names
    protected static final String GROUP_ID = "group_id";
    protected static final String GROUP_DEFAULT_TITLE = "group_default_title";
    protected static final String GROUP_TITLE_KEY = "group_title_key";
    protected static final String GROUP_RESOURCE_BUNDLE_ID = "group_resource_bundle_id";
    protected static final String GROUP_WEIGHT = "group_weight";

    protected static final LogWrapper LOG = new LogWrapper(InternalComponentPermissionGroupManager.class, 
                                                           "com.garderen.portal.website.admin.internal.component");

    /**
     * Constructor for InternalComponentPermissionGroupManager.
     */
    private InternalComponentPermissionGroupManager() {
        
                // Cache TTL System Property Loading
        try {
            // An unset property gives null, and Long.parseLong(null) throws NumberFormatException,
            // so an unset property also takes the default. Example: a value of 30 gives 30000 ms.
            String ttl = System.getProperty("com.garderen.portal.website.admin.internal.component.InternalComponentPermissionGroupManager.caching.ttl");
            cacheTTL = Long.parseLong(ttl) * 1000; // in milliseconds
        } catch (NumberFormatException nfe) {
            // 3600000 ms is one hour. Non-numeric text also ends up here.
            cacheTTL = DEFAULT_CACHE_TTL;
        }
        
        // The TTL has to be set before this block, because the expiry strategy created below takes
        // it.
        try {
            CacheFactory cacheFactory =
                    (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
            try {
                // A cache already registered under this region id is reused with the strategies it
                // was created with. cacheTTL only affects a cache created here.
                try {
                    // see if a cache by our name has already been created.  If so, retrieve it.
                    permissionGroupCache = cacheFactory.getCache(CACHE_REGION_ID);
                } catch (NoSuchCacheException e) {
                    // need to create it
                    List strategyList = new ArrayList();
                    strategyList.add(new LiveUntilUnusedStrategy(cacheTTL));
                    strategyList.add(cacheFactory.createBroadcastingStrategy());
                    // On a miss, the data source fills CACHE_KEY by reading every group folder
                    // under ROOT_PATH.
                    permissionGroupCache = cacheFactory.createCache(CACHE_REGION_ID,
                                                              strategyList,
                                                              new InternalComponentPermissionGroupManager.ComponentPermissionGroupCacheDataSource());
                }
            } catch (CacheException e) {
                // A failure is only logged, and the manager is still built without a cache.
                LOG.warning("InternalComponentPermissionGroupManager could not retrieve cache from cache factory", e);
            }
        } catch (NamingException ne) {
            LOG.error("InternalComponentPermissionGroupManager could not retrieve CacheFactory", ne);
        }
    }

    /**
     * Gets the instance.
     * 
     * @return Returns the InternalComponentPermissionGroupManager
     */
    public static synchronized InternalComponentPermissionGroupManager getInstance() {

        // The method lock and the inner block both lock the class object, so the constructor runs
        // at most once.
        if (instance == null) {

            synchronized(InternalComponentPermissionGroupManager.class) {
                if (instance == null) 
                    instance = new InternalComponentPermissionGroupManager();
            }
        }
        return instance;
    }

    /**
     * Returns a <code>List</code> containing all of the
     * <code>ComponentPermissionGroup</code>s, sorted by weight.
     * @return the list of groups, or <code>null</code> if it could not be read from the cache
     */
    public List getComponentPermissionGroups() {

        List list = null;
        try {
            // On a miss the cache calls the data source's load, so this read can go to the
            // metastore.
            list = (List) (permissionGroupCache == null
                    ? new ComponentPermissionGroupCacheDataSource().load(CACHE_KEY, null)
                    : permissionGroupCache.get(CACHE_KEY));
        } catch (CacheException e) {
            LOG.debug(
                "InternalComponentPermissionGroupManager could not retrieve permission group list from cache",
                e);
        }
        // Null when the cache read failed. Otherwise callers get the shared cached list.
        return list;
    }

    /**
     * Gets the component permission group registered for id. If no group exists by a
     * given id, returns <code>null</code>.
     * @param id the <code>ComponentPermissionGroup</code> id for which to retrieve
     * a permission group
     * @return the <code>ComponentPermissionGroup</code>, or <code>null</code> if
     * no group by the <code>id</code> exists.
     * @throws IllegalArgumentException if the <code>id</code> is <code>null</code>
     */
    public InternalComponentPermissionGroup getComponentPermissionGroup(String id) {

        if (id == null)
            throw new IllegalArgumentException("can't retrieve a permission group with a null id");

        InternalComponentPermissionGroup group = null;

        // now check group ids
        List groups = getComponentPermissionGroups();
        if (groups == null)
            return null;
        Iterator i = groups.iterator();
        // Stops at the first group whose id matches. Null remains when no group matches.
        while (i.hasNext() && group == null) {

            InternalComponentPermissionGroup icpg = (InternalComponentPermissionGroup) i.next();
            // The comparison is case-sensitive.
            if (icpg.getID().equals(id)) 
                group = icpg;
        }
        return group;
    }

    /**
     * Adds a new <code>ComponentPermissionGroup</code> with a given id, default title, bundle id,
     * key, and weight. If <code>id</code>, <code>defaultTitle</code>, <code>bundleID</code>, or <code>titleKey</code> 
     * are <code>null</code>, an <code>IllegalArgumentException</code> is thrown.
     * @param id the unique id of the component permission group. Must be non-<code>null</code>.
     * @param defaultTitle the default title, in plain text, of the component permission group.  
     * Must be non-<code>null</code>.
     * @param bundleID the bundle id of the resource bundle used for translation.  Must be non-<code>null</code>.
     * @param titleKey the bundle key used for translation of this component permission group.
     * @param weight the weight used to sort component permission groups.
     * @return <code>true</code> if a new <code>ComponentPermissionGroup</code> was
     * added; <code>false</code> if a component permission group with id
     * <code>id</code> already exists.
     * @throws IllegalArgumentException if <code>id</code>, <code>defaultTitle</code>, 
     * <code>bundleID</code>, or <code>titleKey</code> are <code>null</code>
     */
    protected boolean addComponentPermissionGroup(String id,
                                                  String defaultTitle,
                                                  String bundleID,
                                                  String titleKey,
                                                  float weight) {

        if (id == null || defaultTitle == null || bundleID == null || titleKey == null) {
            
            throw new IllegalArgumentException("id, defaultTitle, bundleID, and titleKey "
                + "parameters must be non-null");
        }

        boolean created = false;

        // create the group folder within the metastore only if it doesn't exist yet
        String path = ROOT_PATH + id + "/";
        // Passing false only looks up the folder, and passing true on the next call creates it. If
        // the folder already exists, the stored group is left untouched and false is returned.
        MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(path, false);
        if (folder == null) {

            folder = MetaStore.getDefaultMetaStore().getFolder(path, true);

            // store component permission group implementation info
            folder.setStringProperty(GROUP_ID, id);
            folder.setStringProperty(GROUP_DEFAULT_TITLE, defaultTitle);
            folder.setStringProperty(GROUP_RESOURCE_BUNDLE_ID, bundleID);
            folder.setStringProperty(GROUP_TITLE_KEY, titleKey);
            // the weight is stored as a string
            folder.setStringProperty(GROUP_WEIGHT, String.valueOf(weight));
            try {
                // Invalidation comes after every property is set, so a reload sees the complete
                // group.
                if (permissionGroupCache != null)
                    permissionGroupCache.invalidate(CACHE_KEY);
            } catch (CacheException ce) {
                // A failure is only logged, and the cached list can lack the new group until the
                // entry expires.
                LOG.debug(
                    "InternalComponentPermissionGroupManager could not invalidate permission group cache",
                    ce);
            }
            created = true;
        }
        return created;
    }

    
    /**
     * Removes a <code>ComponentPermissionGroup</code> with a given 
     * <code>id</code>, if one exists.
     * @param id the group id of the permission group to remove
     * @return <code>true</code> if a <code>ComponentPermissionGroup</code> by
     * <code>id</code> was removed and the cache was invalidated; <code>false</code> otherwise
     */
    protected boolean removeComponentPermissionGroup(String id) {
        
        if (id == null)
            throw new IllegalArgumentException("can't remove a permission group with a null id");

        boolean success = false;
        
        // look for group folder within metastore
        String path = ROOT_PATH + id + "/";
        MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(path, false);
        if (folder != null) {
            // The folder is deleted before the cache is touched. A false result can therefore
            // still mean the group is gone, if invalidation failed.
            folder.delete();
            try {
                if (permissionGroupCache != null)
                    permissionGroupCache.invalidate(CACHE_KEY);
                success = true;
            } catch (CacheException ce) {
                LOG.debug(
                    "InternalComponentPermissionGroupManager could not invalidate permission group cache",
                    ce);
            }
        }
        return success;
    }
    
    /**
     * Adds a component to an existing component permission group.
     * @param id the <code>id</code> for the existing group
     * @param componentID the <code>componentID</code> of the component to be added
     * @throws IllegalArgumentException if <code>componentID</code> is not a valid reference to a 
     * component 
     * @throws IllegalArgumentException if <code>id</code> or <code>componentID</code> is <code>null</code>
     * @throws IllegalArgumentException if the component permission group <code>id</code> does not refer to 
     * a valid group
     */
    protected void addComponentToComponentPermissionGroup(String id, String componentID) {
        
        if (id == null || componentID == null) {
            
            throw new IllegalArgumentException("id, componentID "
                + "parameters must be non-null");
        }
        try {
            // This call is made only for its exception, and the returned component is not kept. It
            // runs before the group check, so a bad component id is reported even when the group
            // is also missing.
            ComponentRegistry.getInstance().getComponent(componentID);    
        } catch (ComponentException ce) {
            throw new IllegalArgumentException("componentID [" + componentID
                + "] does not refer to a valid component");
        }

        // each component is stored as a document named by its id in the group folder
        String path = ROOT_PATH + id + "/";
        MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(path, false);
        if (folder != null) {
            // The document name is the component id, and getComponents reads these names back.
            folder.createDocument(componentID);
            try {
                if (permissionGroupCache != null)
                    permissionGroupCache.invalidate(CACHE_KEY);
            } catch (CacheException ce) {
                LOG.debug(
                    "InternalComponentPermissionGroupManager could not invalidate permission group cache",
                    ce);
            }
        } else {
            throw new IllegalArgumentException("no group with id [" + id
                + "] exists");
        }
    }
    
    /**
     * Removes a component from an existing component permission group.
     * @param id the <code>id</code> for the existing group
     * @param componentID the <code>componentID</code> of the component to be removed
     * @throws IllegalArgumentException if <code>id</code> or <code>componentID</code> is 
     * <code>null</code>
     * @throws IllegalArgumentException if the component permission group <code>id</code> does not refer to 
     * a valid group
     */
    protected void removeComponentFromComponentPermissionGroup(String id, String componentID) {

        if (id == null || componentID == null) {
            
            throw new IllegalArgumentException("id, componentID "
                + "parameters must be non-null");
        }
        
        // each component is stored as a document named by its id in the group folder
        String path = ROOT_PATH + id + "/";
        MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(path, false);
        if (folder != null) {
            
            // A component that is not in the group is ignored without an error, and the cache is
            // then left as it is.
            MetaStoreDocument document = folder.getDocument(componentID, false);
            if (document != null) {
                
                document.delete();
                try {
                    if (permissionGroupCache != null)
                        permissionGroupCache.invalidate(CACHE_KEY);
                } catch (CacheException ce) {
                    LOG.debug(
                        "InternalComponentPermissionGroupManager could not invalidate permission group cache",
                        ce);
                }
            }
        } else {
            throw new IllegalArgumentException("no group with id [" + id
                + "] exists");
        }
    }
    
    /**
     * Builds the value stored under CACHE_KEY. The key and map arguments are not used.
     */
    private static class ComponentPermissionGroupCacheDataSource extends CacheDataSource {
        
        /* (non-Javadoc)
         * @see com.garderen.portal.cache.CacheDataSource#load(java.lang.Object, java.util.Map)
         */
        public Object load(Object key, Map map) {

            List groups = new ArrayList(5);

            // Passing true creates the root folder when it is absent, so an empty metastore gives
            // an empty list.
            MetaStoreFolder rootFolder = MetaStore.getDefaultMetaStore().getFolder(ROOT_PATH, true);
            MetaStoreFolder[] groupFolders = rootFolder.getChildFolders();

            for (int i = 0; i < groupFolders.length; i++) {

                String id = groupFolders[i].getStringProperty(GROUP_ID);
                Formattable title =
                        I18nHelper.getFormattable(
                                groupFolders[i].getStringProperty(GROUP_RESOURCE_BUNDLE_ID),
                        groupFolders[i].getStringProperty(GROUP_TITLE_KEY),
                        groupFolders[i].getStringProperty(GROUP_DEFAULT_TITLE),
                        null);

                // The weight must be stored as a parsable float string. A missing or malformed
                // value makes the whole load throw.
                float weight = Float.valueOf(groupFolders[i].getStringProperty(GROUP_WEIGHT)).floatValue();
                List components = getComponents(groupFolders[i]);
                InternalComponentPermissionGroup group = new InternalComponentPermissionGroup(id, title, weight, components);
                groups.add(group);
            }
            
            // Collections.sort is stable, so groups with equal weight keep the order that
            // getChildFolders returned.
            Collections.sort(groups, new ComponentPermissionGroupComparator());
            return groups;
        }

        /**
         * Loads the components listed within a group folder.
         */
        private List getComponents(MetaStoreFolder folder) {
            
            List components = new ArrayList(5);

            // Each document name in the group folder is a component id.
            String[] componentIDs = folder.getDocumentNames();
            for (int i = 0; i < componentIDs.length; i++) {

                try {
                    // An id with no registered component is logged and skipped, so one stale entry
                    // does not drop the whole group.
                    components.add(ComponentRegistry.getInstance().getComponent(componentIDs[i]));
                } catch (ComponentException ce) {
                
                    LOG.error(
                        "getComponents: no component found with id ["
                        + componentIDs[i]
                        + "].", ce);
                }
            }

            // now sort the list of components by permission display name weight
            Collections.sort(components, new ComponentDisplayNameComparator());
            return components;
        }

        /**
         * Small comparator that sorts Component permission groups based on their weight.
         */
        private class ComponentPermissionGroupComparator implements Comparator {
            public int compare(Object o1, Object o2) {

                InternalComponentPermissionGroup group1 = (InternalComponentPermissionGroup) o1;
                InternalComponentPermissionGroup group2 = (InternalComponentPermissionGroup) o2;

                // A lower weight sorts first, and equal weights compare as 0.
                if (group1.getWeight() < group2.getWeight())
                    return -1;
                if (group1.getWeight() > group2.getWeight())
                    return 1;
                return 0;
            }
        }
        
        /**
         * Small comparator that sorts components based on their permission display name weight.
         */
        private class ComponentDisplayNameComparator implements Comparator {
            public int compare(Object o1, Object o2) {

                Component component1 = (Component) o1;
                Component component2 = (Component) o2;

                // A lower permission display name weight sorts first. Ties keep their document
                // order because the sort is stable.
                if (component1.getPermissionDisplayNameWeight() < component2.getPermissionDisplayNameWeight())
                    return -1;
                if (component1.getPermissionDisplayNameWeight() > component2.getPermissionDisplayNameWeight())
                    return 1;
                return 0;
            }
        }
    }
}
