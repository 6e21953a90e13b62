package com.garderen.portal.portlet.management.external;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.MultiSearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.page.Page;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.event.PortletEvent;
import com.garderen.portal.portlet.management.external.event.PortletEventListener;
import com.garderen.portal.portlet.management.external.event.PortletEventManager;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletCategoryFilter;
import com.garderen.portal.portlet.management.external.filter.filters.SiteAndPageBasedPortletCategoryFilter;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.PortletManagementSystem;
import com.garderen.portal.portlet.management.internal.implementation.PortletCategoryInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletCategoryManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCache;
import com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCacheKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCachePageKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCachePortletKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCacheSiteKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryPlacementCache;
import com.garderen.portal.portlet.management.internal.implementation.filter.PortletCategoryFilterWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 ** This class manages all interaction with
 ** com.garderen.portal.portlet.management.external.PortletCategory objects.
 **/
public final class PortletCategoryManager
extends CacheDataSource
implements UniquelyIdentifiableManager
{
    /**
     * Logger
     */
    private static final LogWrapper LOG = new LogWrapper(PortletCategoryManager.class, "com.garderen.portal.portlet.management.external");
    
    /**
     * ConnectionPool
     */
    private static final ConnectionPool portletCategoryConnectionPool = ConnectionPoolManager.getDefaultPool();
    
    /**
     * Supported Object Types
     */
    private static final Collection SUPPORTED_TYPES; 
    
    /**
     * Singleton instance
     */
    private static PortletCategoryManager instance;
    
    /**
     * Cache facility for portlet categories
     * @see PortletCategoryCache
     */
    private PortletCategoryCache portletCategoryCache = PortletCategoryCache.getInstance(this);
    
    /**
     * Cache facility for portlet category placement on pages
     * @see PortletCategoryPlacementCache
     */
    private PortletCategoryPlacementCache portletCategoryPlacementCache = PortletCategoryPlacementCache.getInstance();
    
    /**
     * Facilitates retrieval of lists of categories using different filters, sorting, and paging.
     */
    private PortletCategoryLister portletCategoryLister;
    
    /**
     * This class will bootstrap the portlet categories for a newly initialized repository.
     */
    private static PortletCategoryBootstrap bootstrap;
    
    /**
     * The default portlet category title.
     */
    public static final String OTHER_PORTLET_CATEGORY_TITLE = "Other";
    
    /**
     * The default portlet category description.
     */
    public static final String OTHER_PORTLET_CATEGORY_DESCRIPTION = "All Portlets that are not placed in any other category.";
    
    
    /**
     * Static Block
     */
    static {
        // Wrapped as unmodifiable because getSupportedUIDTypes hands this same collection to every
        // caller.
        SUPPORTED_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[]{"PortletCategory"}));
        instance = null;
    }
    
    
    /**
     * The site added portlet event.
     */
    private static final String PORTLET_ADDED_EVENT = "vgn.site.added.Portlet";

    /**
     * The site removed portlet event.
     */
    private static final String PORTLET_REMOVED_EVENT = "vgn.site.removed.Portlet";

//
//  CONSTRUCTOR DOCUMENTATION
//

    /**
     * This method is the factory method for returning the singleton instance.
     *
     * @return The singleton instance of PortletCategoryManager.
     */
    public synchronized static PortletCategoryManager getInstance()
    {
        // The flag only matters on the first call; once instance exists, both overloads just
        // return it.
        return getInstance(true);
    }
    
    /**
     * This method is the factory method for returning the singleton
     * instance of PortletCategoryManager. If loadDefaults is true,
     * default portlet categories and settings may be created as needed.
     * 
     * @param loadDefaults Whether or not to add default portlet categories and setings.
     * @return The singleton instance of PortletCategoryManager.
     */
    public synchronized static PortletCategoryManager getInstance(boolean loadDefaults)
    {
        if (instance == null){
            // The instance is stored before the bootstrap runs because
            // PortletCategoryBootstrap.createPortletCategory calls instance.createPortletCategory,
            // which would throw while the field is still null. The constructor must also run
            // first, since it assigns the static bootstrap field used below.
            instance = new PortletCategoryManager();
            
            // Register def categories
            if (loadDefaults) {
                // Only SiteException, SettingsException and PortletException are logged here. A
                // runtime exception, such as the NullPointerException for a missing admin site,
                // escapes to the caller. Either way instance is already set, so later calls return
                // it without running the bootstrap again.
                Exception e = null;
                try {
                    bootstrap.initialize();
                } catch (SiteException siteex){
                    e=siteex;
                } catch (SettingsException setex){
                    e=setex;
                } catch (PortletException pex){
                    e=pex;
                } finally {
                    if (e != null){
                        LOG.error(e);
                    }
                }
            }
        }
        return instance;
    }   
    
    /**
     * The private constructor for PortletCategoryManager.
     */
    private PortletCategoryManager()
    {
        // This method handles sites and pages that are deleted, this will ensure that portlet categories are pruned and that
        // caches are invalidated. 
        UIDRegistry registry = UIDRegistry.getInstance();
        // Registers this manager with the UID registry, then listeners that prune categories and
        // invalidate caches when sites or pages are deregistered.
        registry.registerUIDManager(this);
        registry.addUIDRegistrationListener(new SiteLifecycleListener());
        registry.addUIDRegistrationListener(new PageLifecycleListener());
        
        // Handle deletion of portlets.
        PortletEventManager.getInstance().addPortletEventListener("vgn.portlet.portlet-deleted-event", new PortletLifecycleListener());
        
        // Listen for portlet addition and removal through site administration.
        TopicManager topicManager = TopicManager.getInstance();
        SiteModificationListener siteModificationListener = new SiteModificationListener();
        topicManager.subscribe(PORTLET_ADDED_EVENT, siteModificationListener);
        topicManager.subscribe(PORTLET_REMOVED_EVENT, siteModificationListener);
        
        // The lister is also an inner class and is bound to this manager.
        portletCategoryLister = new PortletCategoryLister();
        
        // This class will bootstrap portlet category for us. At this point
        // the individual portlet categories and the other portlet category will be supported.
        bootstrap = new PortletCategoryBootstrap();
    }
    
//
//  PUBLIC METHODS DOCUMENTATION
//    
    
    
    /**
     * This method creates a PortletCategory and saves it to the database.
     * 
     * @param title the title to give the PortletCategory. NOT NULL
     * @param siteContext the initial site context. NOT NULL
     * @return the PortletCategory that was created
     * @throws PortletPersistenceException
     */
    public PortletCategory createPortletCategory(String title, Site siteContext) 
    throws PortletPersistenceException
    { 
        if (title == null)
        {
            throw new NullPointerException("PortletCategoryManager.createPortletCategory(title==NULL,siteContext){}");
        }
        
        if (siteContext == null)
        {
            throw new NullPointerException("PortletCategoryManager.createPortletCategory(title,siteContext==NULL){}");
        }
        
        PortletCategory categoryToReturn;
        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
        // The internal implementation builds the category, and the save with create=true then
        // invalidates the placement entries of its site.
        PortletCategory portletCategory = portletCategoryManagerInternal.createPortletCategory(title, siteContext);
        categoryToReturn = null;
        categoryToReturn = savePortletCategory(portletCategory, true);
        
        return categoryToReturn;
    }
    
    /**
     * This method creates a PortletCategory with the given identifiers and saves
     * it to the database.
     *
     * @param title the title to give the PortletCategory. NOT NULL
     * @param siteContextUID the UID of the inital site context. NOT NULL
     * @param friendlyID the friendly ID of the PortletCategory
     * @param uniqueID the UID of the PortletCategory. NOT NULL
     * @param createdDate the creation date of the PortletCategory
     * @return the PortletCategory that was created
     * @throws PortletPersistenceException if a PortletCategory object can
     *         not be created.
     */
    public PortletCategory createPortletCategory(String title, String siteContextUID, String friendlyID, String uniqueID, Date createdDate) 
    throws PortletPersistenceException
    { 
        // friendlyID and createdDate may be null; the bootstrap passes null for createdDate.
        if (title == null||uniqueID== null||siteContextUID== null)
        {
            throw new NullPointerException("PortletCategoryManager.createPortletCategory(String,String,Site){}");
        }
        
        
        
        PortletCategory categoryToReturn;
        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
        PortletCategory portletCategory = portletCategoryManagerInternal.createPortletCategory(title, siteContextUID, friendlyID, uniqueID, createdDate);
        categoryToReturn = null;
        categoryToReturn = savePortletCategory(portletCategory, true);
        
        
        return categoryToReturn;
    }
    
    
//     SAVE METHOD DOCUMENTATION

    /**
     * This method saves the portlet category in the repository.
     * 
     * @param portletCategory The portlet category. NOT NULL.
     * @throws PortletPersistenceException if problems occur or the portlet category can't be saved.
     */
    public void savePortletCategory(PortletCategory portletCategory)
    throws PortletPersistenceException
    {
        if (portletCategory == null)
        {
            throw new NullPointerException("PortletCategoryManager.savePortlet(Portlet==NULL){}");
        }
        
        savePortletCategory(portletCategory, false);
    }
    
    /**
     * This is the actual implementation of saving the portlet category.
     * 
     * @param portletCategory The portlet category. NOT NULL.
     * @param create Whether to create it.
     * @return the saved portlet category.
     * @throws PortletPersistenceException if problems occur or the portlet category can't be saved.
     */
    private PortletCategory savePortletCategory(PortletCategory portletCategory, boolean create)
    throws PortletPersistenceException
    {
        if (portletCategory == null)
        {
            throw new NullPointerException("PortletCategoryManager.savePortletCategory(PortletCategory=NULL){}");
        }
        // Invalidate the caches to make sure all is consistent with the portlet placements.
        try
        {
            // An existing category already has a cache entry and page placements, so those are
            // invalidated. A new one has neither, and only the placement results of its site, or
            // of every site for the system admin site, can change.
            if (!create)
            {
                String portletCategoryUID = portletCategory.getUID();
                PortletCategoryCacheKey portletCategoryCacheKey = new PortletCategoryCacheKey( portletCategoryUID );
                portletCategoryCache.invalidate(portletCategoryCacheKey);
                // Now invalidate the placement cache entries of every page the portlet category is placed on.
                Iterator iterator = ((PortletCategoryInternal)portletCategory).getPageUIDs().iterator();
                while (iterator.hasNext()){
                    String pageUID = (String)iterator.next();
                    portletCategoryPlacementCache.invalidate(pageUID, null);
                }
            } else {
                SiteManager siteManager = SiteManager.getInstance();
                String systemAdminSiteUID = siteManager.getSystemAdminSiteUID();
                String siteUID = portletCategory.getSiteUID();
                // siteUID must be non-null here, or equals throws NullPointerException. A category
                // of the system admin site clears the whole placement cache instead of one site's
                // entries.
                if (siteUID.equals(systemAdminSiteUID)){
                    // A new portlet category has been created in the system admin site, so all
                    // placement cache entries are invalidated; otherwise only those of the site.
                    portletCategoryPlacementCache.invalidateAll();
                } else {
                    portletCategoryPlacementCache.invalidate(null, siteUID);    
                }
            }
        } catch (CacheException cex){
            // Invalidation runs before saveImpl, so a cache failure aborts with nothing written.
            // In the reverse order a successful write could be left behind stale cache entries.
            throw new PortletPersistenceException(cex);
        }
        
        ((PortletCategoryInternal)portletCategory).saveImpl(create);
        
        return portletCategory;
    }
    
    
// DELETE METHOD DOCUMENTATION

    /**
     * This method deletes a portlet category from the repository. Once a
     * portlet category is deleted, it may not be recovered.
     *
     * @param portletCategory The portlet category to delete. NOT NULL.
     * @throws UnsupportedOperationException if a portlet category can not be deleted.
     * @throws PortletPersistenceException if a portlet category can not be deleted
     *         from the persistent store.
     */
    public void deletePortletCategory(PortletCategory portletCategory)
    throws PortletPersistenceException
    {
        if (portletCategory == null)
        {
            throw new NullPointerException("PortletCategoryManager.deletePortletCategory(PortletCategory=NULL){}");
        }
        
        // This is checked before any cache is touched, so a non-deletable category such as Other
        // leaves the caches intact. The UnsupportedOperationException is unchecked and passes
        // through callers such as deleteObjectFromUID without being wrapped.
        if (!portletCategory.isDeletable())
        {
            throw new UnsupportedOperationException("This portlet category may not be deleted.");
        }
        
        // Only a CacheException is captured here; anything thrown by deleteImpl propagates as it
        // is. Because invalidation comes first, a cache failure means deleteImpl never runs.
        Exception e = null;
        try
        {
            String portletCategoryUID = portletCategory.getUID(); 
            PortletCategoryCacheKey portletCategoryCacheKey = new PortletCategoryCacheKey( portletCategoryUID );
            portletCategoryCache.invalidate(portletCategoryCacheKey);
            // Now invalidate the placement cache entries of the portlet category's site,
            // or all of them for the system admin site.
            String siteUID = portletCategory.getSiteUID();
            SiteManager siteManager = SiteManager.getInstance();
            String  systemAdminSiteUID = siteManager.getSystemAdminSiteUID();
            if (siteUID.equals(systemAdminSiteUID)){
                portletCategoryPlacementCache.invalidateAll();
            } else {
                portletCategoryPlacementCache.invalidate(null, siteUID);
            }
            ((PortletCategoryInternal)portletCategory).deleteImpl();
        } catch (CacheException cex){
            e = cex;
        } finally {
            if (e != null){
                throw new PortletPersistenceException(e);
            }
        }

    }
    
    
//     RETRIEVAL METHOD DOCUMENTATION

    /**
     * This method retrieves a PortletCategory by portlet category title. If the
     * "Other" portlet category does not exist yet for the site, it is created.
     *
     * @param title The title of the portlet category. NOT NULL.
     * @param siteContext The site to search for the portlet category. NOT NULL.
     * @return a PortletCategory whose title is the same as the title parameter
     * @throws PortletResourceNotFoundException if a PortletCategory with the
     *         specified title could not be found.
     * @throws PortletPersistenceException if a PortletCategory&#39;s factory method
     *         terminated abnormally..
     */
    public PortletCategory getPortletCategoryByTitle(String title, Site siteContext) 
    throws PortletResourceNotFoundException, PortletPersistenceException 
    {
        if (title == null||siteContext== null)
        {
            throw new NullPointerException("PortletCategoryManager.getPortletCategoryByTitle(String,Site){}");
        }
        
        PortletCategory categoryToReturn;
        
        categoryToReturn = null;
        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
        // Only the exact, case-sensitive title "Other" is created on demand. Any other missing
        // title throws PortletResourceNotFoundException.
        if (title.equals(OTHER_PORTLET_CATEGORY_TITLE))
        {
            // Locking the manager keeps two threads in this JVM from both creating the Other
            // category for the same site between the lookup and the create.
            synchronized (this){
            // See if it exists, or go create it.
                try {                
                    categoryToReturn = portletCategoryManagerInternal.getPortletCategoryByTitle(title, siteContext);
                } catch (PortletResourceNotFoundException prnfex){
                    // createPortletCategory already saves the new category. The description and
                    // the non-deletable flag follow in a second save, as an update.
                    categoryToReturn = createPortletCategory(OTHER_PORTLET_CATEGORY_TITLE, siteContext);
                    categoryToReturn.setDescription(OTHER_PORTLET_CATEGORY_DESCRIPTION);
                    categoryToReturn.setDeletable(false);
                    
                    try {
                        categoryToReturn.save();
                    } catch (PortletPersistenceException ppex){
                        // An integrity constraint violation is rethrown. Any other persistence
                        // failure falls back to reading the category again, which throws
                        // PortletResourceNotFoundException if it is still absent.
                        if (ppex.isCausedByIntegrityConstraintViolation()){
                            throw ppex;
                        }
                        // Otherwise retrieve the category again.
                        categoryToReturn = portletCategoryManagerInternal.getPortletCategoryByTitle(title, siteContext);
                    }
                }
            } 
            
        } else {        
            categoryToReturn = portletCategoryManagerInternal.getPortletCategoryByTitle(title, siteContext); 
        }
        
        return categoryToReturn;
    }
    
    /**
     * This method retrieves the PortletCategory that contains the given Portlet
     * within the given site context.
     *
     * @param portlet The Portlet to search the portlet categories on. NOT NULL.
     * @param siteContext The context to retrieve the portlet category from.NOT NULL.
     * @return the PortletCategory that contains the portlet.
     * @throws PortletResourceNotFoundException if such a PortletCategory could not be found.
     * @throws PortletPersistenceException if a PortletCategory&#39;s factory method
     *         terminated abnormally..
     */
    public PortletCategory getPortletCategoryByPortlet(Portlet portlet, Site siteContext)
    throws PortletResourceNotFoundException, PortletPersistenceException
    { 
        if (portlet == null||siteContext== null)
        {
            throw new NullPointerException("PortletCategoryManager.getPortletCategoryByPortlet(Portlet,Site){}");
        }
        
        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
        return portletCategoryManagerInternal.getPortletCategoryByPortlet(portlet.getUID(),siteContext);
    }
    
    
    /**
     * This method grants the page the "Enable All Portlet Categories for 
     * Page" permission for the given site.
     *
     * @param page The page to grant access to. NOT NULL.
     * @param siteUID The UID of the site.
     * @param siteContextUID The site context of the operation.
     * @throws PortletPersistenceException If a problem occurs accessing permissions from a store.
     */
    public void grantEnableAllPortletCategories(Page page, String siteUID, String siteContextUID)
    throws PortletPersistenceException{
        grantOrRevokeEnableAllPortletCategories(page, siteUID,siteContextUID, true);
    }
    
    /**
     * This method revokes the page the "Enable All Portlet Categories for 
     * Page" permission for the given site.
     *
     * @param page The page to revoke access from. NOT NULL.
     * @param siteUID The UID of the site.
     * @param siteContextUID the site context of the operation.
     * @throws PortletPersistenceException If a problem occurs accessing permissions from a store.
     */
    public void revokeEnableAllPortletCategories(Page page, String siteUID, String siteContextUID)
    throws PortletPersistenceException{
        grantOrRevokeEnableAllPortletCategories(page, siteUID, siteContextUID, false);
    }
    
    /**
     * This method grants or revokes the page the "Enable All Portlet Categories for 
     * Page" permission for the given site.
     *
     * @param page The page to grant access to. NOT NULL.
     * @param siteUID The UID of the site.
     * @param siteContextUID The siteContext from which the operation is occuring.
     * @param grant To grant the permission or not.
     * @throws PortletPersistenceException If a problem occurs accessing permissions from a store.
     */
    public void grantOrRevokeEnableAllPortletCategories(Page page, String siteUID, String siteContextUID, boolean grant)
    throws PortletPersistenceException{
        String pageUID = page.getUID();
        try {
            // The placement entry is dropped before the permission changes, so a cache failure
            // leaves the permission untouched. page must be non-null, or getUID throws
            // NullPointerException.
            portletCategoryPlacementCache.invalidate(pageUID, siteUID);
        } catch (CacheException cex){
            throw new PortletPersistenceException(cex);
        }
        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
        portletCategoryManagerInternal.grantOrRevokeEnableAllPortletCategories(page, siteUID, siteContextUID, grant);
    }
    
    
    /**
     * This method checks to see if the "Enable All Portlet Categories for 
     * Page" permission exists for the given site.
     *
     * @param page The page on which to perform the check. NOT NULL.
     * @param siteUID The UID of the site.
     * @param siteContextUID The site context within which to perform the query.
     * @return true if all portlet categories are enabled on the page, false if not.
     * @throws PortletPersistenceException If a problem complete the query is experienced.
     */
    public boolean checkEnableAllPortletCategories(Page page, String siteUID, String siteContextUID)
    throws PortletPersistenceException{
        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
        // Unlike grant and revoke, this check touches no cache.
        return portletCategoryManagerInternal.checkEnableAllPortletCategories(page, siteUID, siteContextUID);
    }
    
    
//     LISTER METHOD DOCUMENTATION

    /**
     * This method returns a list of portlet categories based on the sort field, sort type,
     * filters, and the number of rows per page. Sort fields other than title and created
     * date cause an IllegalArgumentException.
     *
     * @param fieldToSortOn The field to sort the list on. Null will force back to a title sort.
     * @param sortAscending Whether to sort in ascending order.
     * @param filters A collection of search filters to filter on. null is acceptable.
     * @param rowsPerPage The number of rows per page.
     * @return A PagedIterator above the list of portlet categories.
     * @throws ListGeneratorException If problems occur generating the list.
     */
    public PagedIterator getPortletCategoryList(PortletField fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage)
    throws ListGeneratorException{
        // A null field falls back to title. Fields other than title and created date throw
        // IllegalArgumentException in the lister.
        if (fieldToSortOn == null){
            fieldToSortOn = PortletField.TITLE;
        }
        return portletCategoryLister.getList(fieldToSortOn.getName(), sortAscending, filters, rowsPerPage);
    }
    
    
//     LISTER METHOD FILTER DOCUMENTATION

    /**
     * Returns the search filters supported for the given search value, which
     * match it against the title and description of portlet categories.
     *
     * @param searchValue The value to search for. NOT NULL.
     * @return The collection of supported search filters for the value that was passed in.
     */    
    public Collection getSupportedSearchFilters(String searchValue){
        if (searchValue == null){
            throw new NullPointerException("PortletCategoryManager.getSupportedSearchFilters(searchValue==NULL){}");
        }
        Set filters = new HashSet();
        // The single filter matches the value against both title and description, with a null
        // search property.
        filters.add(portletCategoryLister.getSearchFilter(searchValue, null));
        return filters;
    }
    
//     CACHE METHOD DOCUMENTATION

    /** 
     * Attempt to load the best object possible for the given UID.
     * 
     * @param UID The UID of the object to load. NOT NULL.
     * @param properties Additional information that may be necessary to load the object, contents are defined by the implementation.
     * @return The object identified by the UID.
     */
    public Object load(Object UID, Map properties)
    throws CacheException
    {
        if (UID == null)
        {
            throw new NullPointerException("PortletCategoryManager.load(UID=NULL){}");
        }
        
        PortletCategory loadedPortletCategory = null;
        try{
            PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
            PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
            // The key must be a String; any other type fails the cast with ClassCastException.
            loadedPortletCategory = portletCategoryManagerInternal.getPortletCategoryByUID((String)UID);
        } catch (PortletException pex){
            throw new CacheException(pex);
        }
        
        // A missing category becomes a CacheException wrapping PortletResourceNotFoundException,
        // so load never returns null.
        if (loadedPortletCategory == null){
            throw new CacheException(new PortletResourceNotFoundException(new StringBuffer().append("Cannot find portlet category with UID=").append(UID).toString()));
        } 
        
        return loadedPortletCategory;
    }
    
    /** 
     * Attempt to load a collection of objects. This method behaves exactly like load,
     * except that it operates on a collection of UIDs and returns a Map keyed
     * by UID entries pointing to the loaded object.
     * 
     * @param keys The collection of keys to load. NOT NULL.
     * @param properties Additional properties that maybe useful for the load implementation.
     * @return Map populated with successfully loaded objects.
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException
    { 
        if (keys == null){
            throw new NullPointerException("PortletCategoryManager.loadAll(keys==NULL){}");
        }
        Map map = new HashMap();
        Iterator iterator = keys.iterator();
        // The first key that cannot be loaded makes the whole call throw, and no partial map is
        // returned. Equal keys share one map entry.
        while (iterator.hasNext()){
            Object key = iterator.next();
            map.put(key, load(key, properties));
        }
        return map;
    }        
    
//     UID METHOD DOCUMENTATION    

    /** 
     * Retrieves the <code>com.garderen.portal.portlet.management.external.PortletCategory</code> instance 
     * that the given UID refers to. If there is no <code>com.garderen.portal.portlet.management.external.PortletCategory</code>
     * with the given UID, an exception is thrown.
     * 
     * @param UID the given UID. NOT NULL.
     * @return the PortletCategory instance with the given UID.
     * @throws UIDException if there is no PortletCategory with the given UID, if a problem
     * occurred loading a PortletCategory with the given UID from the database, or if a problem
     * occurred communication with the cache system.
     */             
    public UniquelyIdentifiable getObjectFromUID(String UID)
    throws UIDException{
        if (UID == null){
            throw new NullPointerException("PortletCategoryManager.getObjectFromUID(UID==NULL){}");
        }
        PortletCategory cachedPortletCategory = null;
        try{
             cachedPortletCategory = (PortletCategory)portletCategoryCache.get(UID);
        } catch (CacheException cex){
            throw new UIDException(cex);
        }
        // A null from the cache is reported as not found, so callers never receive null.
        if (cachedPortletCategory == null){
                throw new UIDException(new PortletResourceNotFoundException("could not retrieve portlet from cache or DB."));

        }
        return cachedPortletCategory;    
    }
    
    /**
     * This method retrieves a PortletCategory by portlet category friendlyID.
     *
     * @param  friendlyID the portlet category&#39;s friendly URL identifier.
     * @return a PortletCategory whose friendlyID is the same as the friendlyID parameter
     * @throws PortletResourceNotFoundException if a PortletCategory with the
     *         specified ID could not be found.
     * @throws PortletPersistenceException if a PortletCategory&#39;s factory method
     *         terminated abnormally..
     * @see PortletCategory#getFriendlyID()
     */
    public PortletCategory getPortletCategoryByFriendlyID(String friendlyID)
    throws PortletResourceNotFoundException, PortletPersistenceException
    { 
        // friendlyID is not checked for null; it is passed straight to the internal
        // implementation.
        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
        return portletCategoryManagerInternal.getPortletCategoryByFriendlyID(friendlyID);
    }            
        
    /**
     * This method returns the PortletCategoryLister instance.
     * 
     * @return PortletCategoryLister The PortletCategoryLister.
     */
    public PortletCategoryLister getPortletCategoryLister(){
        return portletCategoryLister;
    }
    
    /** 
     * Deletes the <code>com.garderen.portal.portlet.management.external.PortletCategory</code> instance
     * with the given UID. If no such instance exists, an exception is thrown.
     * 
     * @param UID the given UID. NOT NULL.
     * @throws UIDException if there is no PortletCategory with the given UID, if a problem
     * occurred deleting a PortletCategory with the given UID from the database, or if a problem
     * occurred communication with the cache system.
     */             
    public void deleteObjectFromUID(String UID)
    throws UIDException{
        if (UID == null){
            throw new NullPointerException("PortletCategoryManager.deleteObjectFromUID(UID==NULL){}");
        }
        // A missing UID fails here with UIDException before any delete is attempted.
        PortletCategory portletCategory = (PortletCategory)getObjectFromUID(UID);
        try {
            deletePortletCategory(portletCategory);
        } catch (PortletPersistenceException ppex){
            throw new UIDException(ppex);
        }
    }
    
    /**
     * This method invalidates a single portlet category cache entry based on its
     * UID.
     * 
     * @param portletCategory The portletCategory to invalidate. NOT NULL
     */
    public void invalidate(PortletCategory portletCategory)
    throws CacheException{
        if (portletCategory == null){
            throw new NullPointerException("PortletCategoryManager.invalidate(portletCategory==NULL){}");
        }
        String portletCategoryUID = portletCategory.getUID();
        PortletCategoryCacheKey portletCategoryCacheKey = new PortletCategoryCacheKey( portletCategoryUID );
        portletCategoryCache.invalidate(portletCategoryCacheKey);
    }
    
    /**
     * Returns a Collection of UID types supported by this manager.
     *
     * @return A Collection of Strings of the UIDs supported by this manager.
     */
    public Collection getSupportedUIDTypes(){
        return SUPPORTED_TYPES;
    }
    
    
//
// UTILITY METHODS
//   
    /**
     * This method returns a comparator that can sort based on the field passed
     * in and the parameter about whether to sort ascending or decending.
     *
     * @param fieldToSortOn The field to sort the list on. Only title and created date are supported.
     * @param sortAscending Whether to sort ascending.
     * @return the comparator.
     */
    public Comparator getPortletCategoryComparator(PortletField fieldToSortOn, boolean sortAscending){
        // A null field, or any field other than title and created date, makes the comparator
        // constructor throw IllegalArgumentException.
        Comparator comparatorToReturn = new PortletCategoryComparator(fieldToSortOn);
        if (!sortAscending){
            // Descending order reuses the ascending comparator with its arguments swapped.
            comparatorToReturn = new InverseComparator(comparatorToReturn);
        }
        return comparatorToReturn;
    }

    
//
//  PRIVATE CLASS DOCUMENTATION
//
    /**
     * This class will bootstrap the portlet categories necessary for the
     * product to work.
     */
    private final class PortletCategoryBootstrap 
    {
        /**
         * Constructor.
         */
        public PortletCategoryBootstrap(){}
         
        /**
         * This method is used whenever the PortletCategoryManager is instantiated. It insures
         * that the default portlet categories exist.
         */
        public void initialize()
        throws SiteException, SettingsException, PortletPersistenceException
        {
            // Ensure that all default portlet categories exist.
            Site adminSite = SiteManager.getInstance().getSystemAdminSite();
            // Every default category belongs to the admin site. This NullPointerException is not
            // among the exceptions getInstance catches.
            if (adminSite == null){
                throw new NullPointerException("PortletCategoryBootstrap.initialize(){adminSite==NULL}");
            }     
            // The lock is on the bootstrap object, so two threads in this JVM cannot interleave
            // the check of the setting with the creation of the defaults.
            synchronized (this){
                // The bootstrap setting is written only after every default category exists. A run
                // that fails part way leaves it unset, and the next start tries again, skipping by
                // friendly ID the categories already created.
                if (loadDefaultsRequired()){
                    // Each default has a fixed friendly ID and UID literal, so repeated bootstraps
                    // address the same categories. A category whose friendly ID already exists is
                    // left untouched, even if its title or description differ.
                    createPortletCategory("Administration","Administration portlets", adminSite, "administration", "75a8f49137dc1da8c64440d5c86ad706", null);
                    createPortletCategory("Applications","Applications portlets", adminSite, "applications", "270a4bfe7fbebd62cca420b329eed08d", null);
                    createPortletCategory("Commerce","Commerce portlets", adminSite, "commerce", "2040ea52ce66eb471efc86a581e97edf", null);
                    createPortletCategory("Content","Content portlets", adminSite, "content", "b6217ef0ecf5186eb1ed038b264d7b5a", null);
                    createPortletCategory("Building Blocks","Building Blocks portlets", adminSite, "building_blocks", "f1d12f9e245b275af1d64993baf5b61b", null);
                    createPortletCategory("Connectivity","Connectivity portlets", adminSite, "connectivity", "c68ef6b0f56718010b27a92ab23f0205", null);
                    createPortletCategory("Tools","Tools portlets", adminSite, "tools", "c6fb497bacac8a0abd71205d1ac44cce", null);
                    createPortletCategory("Community","Community portlets", adminSite, "community", "3a2f57ef9f5766ba6bc446f97c864b6e", null);
                    createPortletCategory("Builder","Create easy-to-build forms and reports that facilitate access to departmental and corporate data stores", adminSite, "vap", "97b970fe6a2369e9d016f2afac68effe", null);
                    
                    // The Other category is made non-deletable.
                    PortletCategory otherCategory = createPortletCategory(OTHER_PORTLET_CATEGORY_TITLE,OTHER_PORTLET_CATEGORY_DESCRIPTION, adminSite, "other", "b0a288b31e7af019abca4dc398b62e20", null);
                    // createPortletCategory returns null when the friendly ID already exists, so a
                    // pre-existing Other category keeps whatever deletable flag it already has.
                    if (otherCategory != null)
                    {
                        otherCategory.setDeletable(false);
                        otherCategory.save();
                    }
                    setBootstrap("Portlet Category Bootstrap Completed");
                }
            }
        }
        
        /**
         * This method returns whether the default portlet categories must be created, which
         * is the case when the system setting 'portlet_category_bootstrap' is unset and no
         * upgrade is in progress.
         */
        private boolean loadDefaultsRequired()
        throws SettingsException
        {
            Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
            boolean isBootstrapKeyNull = (systemSettings.getSetting(PortletCategoryBootstrap.BOOTSTRAP_KEY) == null);
            // During an upgrade no defaults are created and the setting stays unset, so the
            // bootstrap runs on the first start that is not an upgrade.
            return ((!PortletManagementSystem.isUpgrading()) && isBootstrapKeyNull);
        }
        
        /**
         * This method sets the value of the system setting 'portlet_category_bootstrap'
         * and saves the system settings.
         */
        private void setBootstrap(String message)
        throws SettingsException
        {
            Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
            systemSettings.setSetting(PortletCategoryBootstrap.BOOTSTRAP_KEY, message);
            systemSettings.save();
        }
        
        /**
         * Create a default portlet category if none with the friendly ID exists yet.
         * Returns null if the portlet category already exists.
         */
        private PortletCategory createPortletCategory(String title, String description, Site site, String friendlyID, String uniqueID, Date createdDate)
        throws PortletPersistenceException
        {
            PortletCategory pc = null;
            try {
                getPortletCategoryByFriendlyID(friendlyID);
            } catch(PortletResourceNotFoundException portletex) {
                // This goes through the singleton, whose create path saves with create=true and
                // invalidates placement entries. The description is then written by a second save,
                // as an update.
                pc = instance.createPortletCategory(title, site.getUID(), friendlyID, uniqueID, createdDate);
                pc.setDescription(description);
                pc.save();
            }
            return pc;
        }
        
        
        /**
         * This is the key used to set the portlet category bootstrap in the
         * system settings.
         */
        private static final String BOOTSTRAP_KEY = "portlet_category_bootstrap";
    }
    
    /**
     * PortletCategoryComparator is used to sort by field name.
     */
    private final class PortletCategoryComparator 
    implements Comparator
    {
        private final PortletField portletField;
        
        public PortletCategoryComparator(PortletField portletField)
        {
            // These are reference comparisons against the two constants, so null is rejected as
            // well.
            if (portletField != PortletField.TITLE && portletField != PortletField.CREATED_DATE){
                throw new IllegalArgumentException("PortletCategoryComparator::(PortletCategoryComparator(PortletField)can only compare on title and created date.");
            }
            this.portletField = portletField;
        }
        
        public int compare(Object objectA, Object objectB)
        {
            int comparison = 0;
            // Null elements are rejected rather than ordered. A category with a null title or
            // created date fails with NullPointerException in compareTo.
            if (objectA == null || objectB == null){
                throw new NullPointerException( "PortletCategoryComparator.compate(Object,Object) has null argument(s)." );
            }
            PortletCategory portletCategoryA = (PortletCategory)objectA;
            PortletCategory portletCategoryB = (PortletCategory)objectB;
            if (portletField == PortletField.TITLE){
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                // uppercase letters have lower code points.
                comparison = portletCategoryA.getTitle().compareTo(portletCategoryB.getTitle());
            } else {
                comparison = portletCategoryA.getCreatedDate().compareTo(portletCategoryB.getCreatedDate());
            }
            return comparison;
        }
    }
    
    /**
     ** Listens for useful portlet events.
     **/
    private final class PortletLifecycleListener
    implements PortletEventListener 
    {
        public void onEvent(PortletEvent portletEvent)
        {
            // Events of any other type, and events without a portlet, are ignored.
            if (portletEvent != null && portletEvent.getEventType().equals("vgn.portlet.portlet-deleted-event")){
                Portlet portlet = portletEvent.getPortlet();
                if (portlet != null){
                    String UID = portlet.getUID();
                    
                    // invalidate portlet resource.
                    try {
                        // Each step has its own try, so a cache failure does not stop the removal
                        // of portlet references. Both kinds of failure are logged and never reach
                        // the event source.
                        PortletCategoryManager.this.portletCategoryCache.invalidate(new PortletCategoryCachePortletKey(UID));
                    } catch (CacheException cex){
                        LOG.error(cex);
                    }
                    
                    // Need to remove all portlet references for the portlet that is deleted.
                    try {
                        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
                        PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
                        portletCategoryManagerInternal.removePortletReferences(portlet);
                    } catch (PortletPersistenceException ppex){
                        LOG.warning(ppex);
                    }
                }
            }
        }    
    }
    
    /**
     ** Listens for deleted pages.
     **/             
    private final class PageLifecycleListener 
    implements UIDRegistrationListener 
    {
        public void uidRegistered(UIDRegistrationEvent evt) 
        {
        }
        
        public void uidDeregistered(UIDRegistrationEvent event) 
        {
            if (event != null && "Pages".equals(event.getUIDType())){
                Page page = (Page)event.getUniquelyIdentifiable();
                if (page != null){
                    String pageUID = page.getUID();

                    // invalidate portlet category resource cache entry. Placement cache entry is no longer valid.
                    try {

                        // The page's resource entry and its placement entry are dropped together.
                        // A CacheException is logged, and the reference removal below still runs.
                        PortletCategoryManager.this.portletCategoryCache.invalidate(new PortletCategoryCachePageKey( pageUID));
                        PortletCategoryManager.this.portletCategoryPlacementCache.invalidate(pageUID, null);
                    } catch (CacheException cex){
                        LOG.error(cex);
                    }
                }
                
                // Remove all references to the deleted page from the portlet categories.
                try {
                    PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
                    PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
                    portletCategoryManagerInternal.removePageReferences(page);
                } catch (PortletPersistenceException ppex){
                    LOG.warning(ppex);
                }
            }
        }
    }
    
    /**
     ** This class listens to site events and takes the necessary actions to ensure
     ** that saved placements are valid and able to be realized and returned. Specifically, some
     ** of the actions taken by this listener are removing portlet placements from
     ** portlet categories when Sites are deleted.
     **/
    private final class SiteLifecycleListener
    implements UIDRegistrationListener 
    {
        public void uidRegistered(UIDRegistrationEvent event){
        }        
        
        public void uidDeregistered(UIDRegistrationEvent event) 
        {
            if (event != null && "Sites".equals(event.getUIDType())){
                Site site = (Site)event.getUniquelyIdentifiable();
                if (site != null){
                    String siteUID = site.getUID();

                    // invalidate portlet category resource cache entry. Placement cache entry is no longer valid.
                    try {

                        // The site's resource entry and its placement entries are dropped
                        // together. A CacheException is logged, and the reference removal below
                        // still runs.
                        PortletCategoryManager.this.portletCategoryCache.invalidate(new PortletCategoryCacheSiteKey( siteUID));
                        PortletCategoryManager.this.portletCategoryPlacementCache.invalidate(null, siteUID);
                    } catch (CacheException cex){
                        LOG.error(cex);
                    }
                }
                
                // Need to remove all site references in the runtime portlet placements that show up on pages.
                try {
                    PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
                    PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
                    portletCategoryManagerInternal.removeSiteReferences(site);
                } catch (PortletPersistenceException ppex){
                    LOG.warning(ppex);
                }
            }
        }
    }
    
    
    /**
     ** This class will add the portlet to the correct portlet category whenever
     ** a portlet is added or removed to a site.
     **/
    private final class SiteModificationListener
    implements Subscriber 
    {
        public void onMessage(TopicMessage message)
        {
            if (message != null){
                Exception e = null;
                try {
                    // FIRST attempt to place portlet in to the correct category.
                    String topicName = message.getTopicName();
                    
                    // Retrieve the portlet itself.
                    String portletUID = (String)message.getProperty("repositoryElementUID");
                    PortletManager portletManager = PortletManager.getInstance();
                    // The UID comes from the message property repositoryElementUID. An unknown UID
                    // throws UIDException, which is logged below.
                    Portlet portlet = (Portlet)portletManager.getObjectFromUID(portletUID);
                    
                    // Retrieve the site.
                    String siteUID = (String)message.getProperty("siteUID");
                    SiteManager siteManager = SiteManager.getInstance();
                    Site site = siteManager.getSite(siteUID);
                    
                    PortletCategory currentPortletCategory = null;
                    try {                
                        // Attempt to get a category for the portlet. This will fail if the portlet
                        // is not in any portlet category of the site.
                        currentPortletCategory = portlet.getPortletCategory(site);
                        // Need to remove the portlet whenever a removed event is received.
                        if (PORTLET_REMOVED_EVENT.equals(topicName)){
                            currentPortletCategory.removePortlet(portlet);
                            currentPortletCategory.save();
                        }
                    } catch (PortletResourceNotFoundException prnfex){
                        // If we've received a remove portlet event from the
                        // site when we are r ecieving an exception about not having
                        // a portlet category, then that is an illegal state.
                        if (PORTLET_REMOVED_EVENT.equals(topicName)){
                            throw new IllegalStateException("The Portlet Category System is in an illegal state. "
                                    +"A Portlet that is being removed from a Site is not in any Portlet Category for the Site. "
                                    +"This state is illegal.");
                        }    
                        try {
                            // Add the portlet to the Other category.
                            PortletCategoryManager portletCategoryManager = PortletCategoryManager.getInstance();
                            // getPortletCategoryByTitle creates Other for the site on demand, so
                            // newly added portlets land there without prior setup.
                            currentPortletCategory = portletCategoryManager.getPortletCategoryByTitle(PortletCategoryManager.OTHER_PORTLET_CATEGORY_TITLE, site);
                        } catch (PortletResourceNotFoundException prnfexInner){
                            throw new IllegalStateException( new StringBuffer()
                                    .append("The Portlet Category System is in an illegal state. "    
                                    +"All Sites must have a "+PortletCategoryManager.OTHER_PORTLET_CATEGORY_TITLE+" Portlet Category. "
                                    +"Could not retrieve the "+PortletCategoryManager.OTHER_PORTLET_CATEGORY_TITLE+" Portlet Category for Site with UID= ")
                                    .append(site.getUID()).append(" The underlying exception is ").append(prnfexInner.getMessage()).toString());
                        } catch (PortletPersistenceException ppex){
                            throw ppex;
                        }
                        currentPortletCategory.addPortlet(portlet);
                        // Save the 'Other' category.
                        currentPortletCategory.save();
                    }
                } catch (PortletPersistenceException ppex){
                    e=ppex;
                } catch (UIDException uidex){
                    e=uidex;
                } finally {
                    // Persistence and UID lookup failures are logged and not rethrown.
                    if (e != null){
                        LOG.error(e);
                    }
                }
            }
        }    
    }
    
    
    /**
     * This class generates lists of portlet categories using filters, sorting and paging.
     * Only sorting on title or created date is supported.
     */
    public final class PortletCategoryLister 
    implements ListGenerator,
               SearchFilterGenerator,
               SortSpecificationGenerator
    {        
        /**
         * See com.ixrotia.common.listgenerator.ListGenerator#getList(java.util.Collection,java.util.Collection,int).
         */
        public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage)
        throws ListGeneratorException 
        {
            // With no sort specification, the list is sorted by title, ascending.
            String fieldToSortOn = PortletField.TITLE.getName();
            boolean sortAscending = true;

            //  Only a single sort specification is supported by this ListGenerator
            if (sortSpecifications != null && sortSpecifications.size() > 1){
                throw new IllegalArgumentException("This ListGenerator implementation will only support a single sort specification.");
            }
            
            // Only process sort specifications if there is one in the collection, otherwise, assume title, ascending sort.
            if (sortSpecifications != null && sortSpecifications.size() == 1){
                Object sortSpecification = sortSpecifications.iterator().next();
                if (!(sortSpecification instanceof SortSpecification)){
                    throw new IllegalArgumentException("sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
                }
                // The field name is lowercased before matching. getSortSpecification does not
                // lowercase, so a name passed there must match exactly.
                fieldToSortOn = ((SortSpecification)sortSpecification).getFieldName().toLowerCase();
                sortAscending = ((SortSpecification)sortSpecification).isAscendingSort();
            }
            
            return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
        }

        /**
         * Returns the list sorted on the given field. A SiteAndPageBasedPortletCategoryFilter
         * among the filters makes the list come from the placement cache, otherwise it is
         * read from the database.
         */
        public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage)
        throws ListGeneratorException 
        {
            // Assume title sort by default.
            if (fieldToSortOn == null){
                fieldToSortOn = PortletField.TITLE.getName();
            }

            PortletField portletField = null;
            // Currently only support title and created date sorts. Throw an IAE for other values.
            if (fieldToSortOn.equals(PortletField.TITLE.getName())){
                portletField = PortletField.TITLE;
            } else if (fieldToSortOn.equals(PortletField.CREATED_DATE.getName())){
                portletField = PortletField.CREATED_DATE;
            } else {
                throw new IllegalArgumentException("PortletCategoryManager:getList(PortletField,boolean,Collection,int) will only support sorting on title or created date..");
            }
            if (filters == null){
                filters = new ArrayList();
            }            
            // This may be null if the filters don't include such filters.
            SiteAndPageBasedPortletCategoryFilter siteAndPageFilter = getSiteAndPageBasedPortletCategoryFilter(filters);
            
            filters = processFilters(filters);
            
            // With a site-and-page filter, the list comes from the placement cache and is sorted
            // in memory with the comparator. Without one, it is read from the database, ordered by
            // the chosen column.
            if (siteAndPageFilter != null){
                try {
                    Comparator portletCategoryComparator = getPortletCategoryComparator(portletField, sortAscending);
                    return portletCategoryPlacementCache.getPortletCategories(siteAndPageFilter.getPage(),siteAndPageFilter.getSite(),siteAndPageFilter.usesSiteCategories(),portletCategoryComparator, filters);
                } catch (PortletPersistenceException ppex){
                    throw new ListGeneratorException(ppex);
                }
            } else {
                String dbColumnName = "title";
                // The type codes 1 and 3 are the same ones getSortSpecification passes for title
                // and created date.
                int sqlType = 1;
                if (fieldToSortOn.equals(PortletField.TITLE.getName())){
                    dbColumnName = "title";
                    sqlType = 1;
                }
                if (fieldToSortOn.equals(PortletField.CREATED_DATE.getName())){
                    dbColumnName = "created_date";
                    sqlType = 3;
                }
                // This reads table PortletCategories keyed by portlet_category_uid. It passes the
                // singleton instance, and both iterators get the same page size.
                return new CollectionPagedIterator(new SQLFilteredIterator(instance, portletCategoryConnectionPool, "PortletCategories", "portlet_category_uid", dbColumnName, sortAscending, sqlType, filters, rowsPerPage), rowsPerPage);        
            }
        }
        
        /**
         * Find the SiteAndPageBasedPortletCategoryFilter in the filters, if it exists. If
         * there is no such filter, then null is returned.
         * @param filters
         * @return SiteAndPageBasedPortletCategoryFilter if it exists, otherwise null.
         */
        private SiteAndPageBasedPortletCategoryFilter getSiteAndPageBasedPortletCategoryFilter(Collection filters){
            if (filters == null){
                throw new NullPointerException("PortletCategoryLister.getSiteAndPageBasedPortletCategoryFilter(filters=NULL){}");
            }
            SiteAndPageBasedPortletCategoryFilter filterToReturn = null;
            Iterator iterator = filters.iterator();
            // The loop does not stop at the first match, so with several such filters the last one
            // wins.
            while (iterator.hasNext()){
                Object filter = iterator.next();
                if (filter instanceof SiteAndPageBasedPortletCategoryFilter){
                    filterToReturn = (SiteAndPageBasedPortletCategoryFilter)filter;
                }
            }
            return filterToReturn;
        }        
        
        /**
         * Drops SiteAndPageBasedPortletCategoryFilters, unwraps optimized filters, wraps
         * portlet category filters and keeps any other ListGen filter.
         */
        private Collection processFilters(Collection filters){
            if (filters == null){
                throw new NullPointerException("PortletCategoryManager.processFilters(filters==NULL){}");
            }
            Collection listGenF = new ArrayList();
            Iterator iterator = filters.iterator();
            while (iterator.hasNext()){
                Object filter = iterator.next();
                // The order of these tests matters: an object that is both an OptimizedFilter and
                // a PortletCategoryFilter is unwrapped, not wrapped. Objects of none of these
                // types are dropped silently, and the result keeps the input order.
                if (filter instanceof SiteAndPageBasedPortletCategoryFilter){
                    // do nothing.
                } else if (filter instanceof OptimizedFilter){
                    listGenF.add(((OptimizedFilter)filter).getFilter());
                } else if (filter instanceof PortletCategoryFilter){
                    PortletCategoryFilterWrapper wrapper = new PortletCategoryFilterWrapper((PortletCategoryFilter)filter);
                    listGenF.add(wrapper);
                } else if (filter instanceof com.ixrotia.common.listgenerator.filter.Filter){
                    listGenF.add(filter);
                }    
            }
            return listGenF;
        }

        /**
         * See com.ixrotia.common.listgenerator.SearchFilterGenerator#getSearchFilter(java.lang.String,java.lang.String).
         */
        public SearchFilter getSearchFilter(String searchValue, String searchProperty) 
        {
            if (searchValue == null){
                throw new NullPointerException("PortletCategoryManager.getSupportedSearchFilters(searchValue=NULL,searchProperty){}");
            }
            // The search value is matched against both the title and the description columns,
            // combined in one MultiSearchFilter.
            Filter[] filters = 
            new Filter[] {
                new SQLFilter("title", 1, searchValue, 1),
                new SQLFilter("description", 1, searchValue, 1)
            };
            return new MultiSearchFilter(filters, 1, searchValue, searchProperty);
        }

        /**
         * See com.ixrotia.common.listgenerator.SortSpecificationGenerator#getSortSpecification(java.lang.String,boolean).
         */        
        public SortSpecification getSortSpecification( String fieldToSortOn, boolean sortAscending )
        {
            // Assume title sort by default.
            if (fieldToSortOn == null){
                fieldToSortOn = PortletField.TITLE.getName();
            }
            
            SQLSortSpecification sqlSortSpecification = null;
            
            // Currently only suppoet title and created date sorts. Throw an IAE for other values.
            if (fieldToSortOn.equals(PortletField.TITLE.getName())){
                // Unlike getList(Collection, Collection, int), this does not lowercase the field
                // name, so it must equal the PortletField name exactly.
                sqlSortSpecification = new SQLSortSpecification(fieldToSortOn, sortAscending, 1);
            } else if (fieldToSortOn.equals(PortletField.CREATED_DATE.getName())){
                sqlSortSpecification = new SQLSortSpecification(fieldToSortOn, sortAscending, 3);
            } else {
                throw new IllegalArgumentException("PortletCategoryManager:getList(PortletField,boolean,Collection,int) will only support sorting on title or created date..");
            }
            
            
            return sqlSortSpecification;
        }
    }
    
    
    /**
     * This class is a simple wrapper around inverting the sort specifications of
     * comparators.
     */
    private class InverseComparator implements Comparator{
        private Comparator comparator = null;
        
        public InverseComparator(Comparator comparator){
            this.comparator = comparator;
        }
        
        public int compare(Object o1, Object o2){
            // Swapping the arguments instead of negating the result keeps the sign right for every
            // value. -Integer.MIN_VALUE is still Integer.MIN_VALUE, so negation would leave such a
            // result negative.
            return comparator.compare(o2, o1);
        }
    }
}
