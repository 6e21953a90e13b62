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
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletTypeFilter;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.filter.PortletTypeFilterWrapper;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows for listing, searching, loading, deleting, and enabling of <code>PortletType</code>s to new Sites.
 * 
 */
public final class PortletTypeManager extends CacheDataSource implements UniquelyIdentifiableManager
{
    /**
     * <code>LogWrapper</code> for writing trace/debug messages for this class.
     */
    private static final LogWrapper LOG = new LogWrapper
        (PortletTypeManager.class, "com.garderen.portal.portlet.management.external");

    /**
     * The connection pool for reading PortletType objects from SQL.
     */
    private static final ConnectionPool portletTypeConnectionPool =
        ConnectionPoolManager.getDefaultPool();

    /**
     * The unique identifier types supported by this manager.
     */
    private static final Collection SUPPORTED_TYPES =
        Collections.unmodifiableCollection
        (Arrays.asList(new String[] { "PortletType" }));

    /**
     * Lazily set by getInstance. The lister hands this field, not its enclosing manager, to
     * SQLFilteredIterator as the data source, so lists depend on getInstance having returned.
     */
    private static PortletTypeManager instance = null;

    private PortletTypeLister portletTypeLister;
    /**
     * Stays null until getPortletTypeEnabler is first called, because building the enabler touches
     * the MetaStore and may seed the default list.
     */
    private PortletTypeEnabler portletTypeEnabler;

    /**
     * Get the global instance of the <code>PortletTypeManager</code>.
     * @return PortletTypeManager the global instance
     */
    public static synchronized PortletTypeManager getInstance()
    {
        // Synchronized lazy creation, so only one manager is built and registered with
        // UIDRegistry.
        return (instance == null ? (instance = new PortletTypeManager()) : instance);
    }

    /**
     * Private so that only getInstance constructs it. Each construction registers another UID
     * manager, and it registers before the instance field is assigned.
     */
    private PortletTypeManager()
    {
        //register to manage UIDs of portlet types.
        UIDRegistry.getInstance().registerUIDManager(this);

        //initialize a portlet type lister
        this.portletTypeLister = new PortletTypeLister();
    }

    /**
     * Get a <code>PagedIterator</code> over a list of <code>PortletType</code>s.
     * @param fieldToSortOn the field to sort on.
     * @param sortAscending determines whether the sort will be ascending or descending.
     * @return <code>PagedIterator</code> over a list of PortletTypes; sorted by title, if fieldToSortOn == null.
     * @param filters the filters to apply to the <code>PagedIterator</code>.
     * @param rowsPerPage the number of rows per page to have in the <code>PagedIterator</code>.
     * @throws <code>ListGeneratorException</code> if there is a problem geting the
        <code>PagedIterator</code> 
    */
    public PagedIterator getPortletTypeList(PortletField fieldToSortOn,
        boolean sortAscending,  
        Collection filters, int rowsPerPage) throws ListGeneratorException
    {
        // Title is the only field the lister accepts, so null falls back to it. Any other field
        // gets an IllegalArgumentException from the lister.
        if(fieldToSortOn == null)
            fieldToSortOn = PortletField.TITLE;
        return portletTypeLister.getList(fieldToSortOn.getName(), sortAscending, filters, rowsPerPage);
    }

    /**
     * Get the Portlet Type list generator.
     * @return the Portlet Type list generator
     */
    public PortletTypeLister getPortletTypeLister()
    {
        return this.portletTypeLister;
    }

    /**
     * Get the Portlet Type enabler, creating it on first use.
     * @return the <code>PortletTypeEnabler</code>.
     */
    public synchronized PortletTypeEnabler getPortletTypeEnabler()
    {
        // The first call creates the DefaultPortletTypes document if it is absent, seeding it with
        // the UIDs of every portlet type listed at that moment.
        if(this.portletTypeEnabler == null)
            this.portletTypeEnabler = new PortletTypeEnabler();

        return this.portletTypeEnabler;
    }

    /**
     * Get a Collection of filters for use with PortletType searching.
     * @param searchValue the value to search for.
     * @return a Collection of <code>SearchFilters</code>.
     */
    public Collection getSupportedSearchFilters(String searchValue)
    {
        if(searchValue == null)
            throw new NullPointerException("PortletTypeManager.getSupportedSearchFilters" +
                "(searchValue==NULL){}"); 
        // One filter only: a MultiSearchFilter over title, description and keywords, with no
        // search property.
        Set filters = new HashSet();

        filters.add(portletTypeLister.getSearchFilter(searchValue, null));
        return filters;
    }

    /**
     * Get an instance of a PortletType from a uid and properties.
     * @param key is a PortletType uid <code>String</code>. 
     * @param properties a <code>Map</code> of parameters to use.
     * @return Object an instance of <code>PortletType</code>.
     * @throws <code>CacheException</code> if there is an error loading the instance of 
     * <code>PortletType</code>. 
     */
    public Object load(Object key, Map properties) throws CacheException
    {
        // Called on a cache miss. The key must be a String UID; any other type fails the cast
        // below.
        if(key == null)
            throw new NullPointerException("PortletTypeManager.load(key=NULL){}");

        PortletType loadedPortletType = null;

        try
        {
            PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();

            PortletTypeManagerInternal portletTypeManagerInternal =
                portletManagementAPI.getPortletTypeImplementation();
            loadedPortletType = portletTypeManagerInternal.getPortletTypeByUID((String)key);
        }
        catch(PortletException pex)
        {
            throw new CacheException(pex);
        }

        // A missing type is raised as not found rather than returned as null, so the cache is
        // never handed a null value.
        if(loadedPortletType == null)
            throw new CacheException(new PortletResourceNotFoundException(new StringBuffer
                ("Cannot find portlet type with UID=").append(key).toString()));
        return loadedPortletType;
    }

    /**
     * Get a Map of instances of a PortletType from uid's and properties.
     * @param keys a <code>Collection</code> of <code>PortletType</code> uid's.
     * @param properties a <code>Map</code> of parameters to use.
     * @return Map a <code>Map</code> of instances of <code>PortletType</code>s.
     * @throws <code>CacheException</code> if there is an error loading the <code>PortletType</code>s.
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException 
    {
        // Keys are loaded one at a time; the first failure aborts and no partial map is returned.
        // Duplicate keys collapse into one entry, and a null collection throws
        // NullPointerException.
        Map map = new HashMap();

        for(Iterator iterator = keys.iterator(); iterator.hasNext();)
        {
            Object o = iterator.next();
            map.put(o, load(o, properties));
        }
        return map;
    }

    /** 
     * Gets the PortletType from a uid, load it if not in cache.
     * @param UID the uid for the PortletType.
     * @return UniquelyIdentifiable the corresponding PortletType; must be cast to PortletType.
     * @throws <code>UIDException</code> if the component cannot be loaded.
     */
    public UniquelyIdentifiable getObjectFromUID(String UID) throws UIDException
    {
        if(UID == null)
            throw new NullPointerException
                ("PortletTypeManager.getObjectFromUID(UID==NULL){}");
        // UIDs are checked before any cache lookup. Per the message below, they must be at least 1
        // and at most 64 characters.
        final int MAX_PORTLET_TYPE_UID_LENGTH = 64;
        if(!PortletAssertion.isIgnWhspLenValid(UID, MAX_PORTLET_TYPE_UID_LENGTH, false))
            throw new IllegalArgumentException(new StringBuffer
                ("UID's must be at least one character and at most ").append
                (MAX_PORTLET_TYPE_UID_LENGTH).append(" characters in length. PortletTypeManager:" +
                "getObjectFromUID(String).").toString());
        Object cachedPortletType;

        try
        {
            PortletManagementAPI portletManagementAPI =
                PortletManagementAPI.getInstance();
            PortletTypeManagerInternal portletTypeManagerInternal =
                portletManagementAPI.getPortletTypeImplementation();
            // Lookups go through the internal implementation's cache. Cache failures are rethrown
            // as UIDException, the only checked exception this method declares.
            cachedPortletType = portletTypeManagerInternal.getCache().get(UID);
        }
        catch(CacheException cex)
        {
            throw new UIDException(cex);
        }

        // A null from the cache is reported as a missing resource, so callers never receive null.
        if(cachedPortletType == null)
            throw new UIDException(new PortletResourceNotFoundException(new StringBuffer
                ("could not retrieve portlet from cache or DB.").toString()));
        return (PortletType)cachedPortletType; 
    }

    /** 
     * Deletes a PortletType from a uid, removing it from the set granted to new sites first.
     * @param portletTypeUID the uid for the PortletType.
     * @throws <code>UIDException</code> if the component cannot be loaded or 
     * cannot be deleted.
     */
    public void deleteObjectFromUID(String portletTypeUID) throws UIDException
    {
        try
        {
            // The UID is taken out of the new-site list before the type is deleted. If deleteImpl
            // then fails, the type remains but is no longer granted to new sites.
            this.deleteGrantsToNewSites(portletTypeUID);
            ((PortletTypeInternal)this.getObjectFromUID(portletTypeUID)).deleteImpl();
        }
        catch(PortletPersistenceException ppex)
        {
            throw new UIDException(ppex);
        }
    }

    /**
     * Removes the UID through the stored set's own iterator and then writes the set back, so the
     * change is saved even if getObject returned a copy. A null UID throws NullPointerException
     * unless the set is empty.
     */
    private synchronized void deleteGrantsToNewSites(String portletTypeUIDToRemove)
    {
        PortletTypeEnabler portletTypeEnabler = this.getPortletTypeEnabler();
        Set portletTypeUIDs = portletTypeEnabler.getPortletTypesGrantedToNewSites();

        for(Iterator iterator = portletTypeUIDs.iterator(); iterator.hasNext();)
        {
            String portletTypeUID = (String)iterator.next();
            if(portletTypeUIDToRemove.equals(portletTypeUID))
                iterator.remove();
        }
        portletTypeEnabler.setPortletTypesGrantedToNewSites(portletTypeUIDs);
    }

    /**
     * Return the types of unique IDs supported by this manager.
     * @return      Collection      the collection of unique ID types that are supported
     */
    public Collection getSupportedUIDTypes()
    {
        // Unmodifiable, so callers cannot change the UID types this manager claims.
        return SUPPORTED_TYPES;
    }

    /**
     * This is our implementation of a non-secure lister of PortletType's.
     * It acts as a <code>ListGenerator</code> of <code>PortletType</code>s,
     * a <code>SortSpecificationGenerator</code> for sorting <code>PortletType</code>s
     * by title, and a generator of <code>SearchFilter</code>s, for filtering
     * <code>PortletType</code>s by non-secure fields.
     *
     */
    public final class PortletTypeLister implements ListGenerator,
        SearchFilterGenerator, SortSpecificationGenerator
    {
        /**
         * Returns a PagedIterator over <code>PortletType</code>s, applying
         * the given filters and the given SortSpecifications. Returns an empty
         * <code>Iterator</code> if no <code>PortletType</code>s match the given filters.
         * We only support a single SortSpecifications.
         * @param sortSpecifications a <code>Collection</code> of SortSpecifications.
         * @param filters the filters to apply to the <code>PagedIterator</code>.
         * @param rowsPerPage the number of rows per page to have in the <code>PagedIterator</code>.
         */
        public PagedIterator getList(Collection sortSpecifications, Collection filters,
            int rowsPerPage) throws ListGeneratorException
        {
            // With no sort specification, the list is sorted by title, ascending.
            String fieldToSortOn = PortletField.TITLE.getName();
            boolean sortAscending = true;

            // Only zero or one specification is allowed; more than one is rejected rather than
            // partly applied.
            if(sortSpecifications != null &&
                sortSpecifications.size() > 1)
            {
                throw new IllegalArgumentException(
                    "This ListGenerator implementation will " + "only support a single sort specification.");
            }

            if(sortSpecifications != null &&
                sortSpecifications.size() == 1)
            {
                Object sortSpecification =
                    sortSpecifications.iterator().next();

                if(!(sortSpecification instanceof SortSpecification))
                {
                    throw new IllegalArgumentException(
                        "sortSpecifications argument to getList(Collection,Collection,int) " +
                        "must contain only SortSpecification objects.");
                }
                // The field name is lowercased before the string overload compares it exactly with
                // PortletField.TITLE.getName().
                fieldToSortOn =
                    ((SortSpecification)sortSpecification).getFieldName().toLowerCase();

                sortAscending =
                    ((SortSpecification)sortSpecification).isAscendingSort();
            }
            return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
        }

        /**
         * Returns a PagedIterator over PortletTypes, applying
         * the given filters and the given sort options. Returns an empty
         * list if no PortletTypes match the given filters.
         * We only support title sorting. If the parameter  
         * fieldToSortOn == null, then we sort by title.
         * @param fieldToSortOn the field to sort on.
         * @param sortAscending determines whether the sort will be ascending or descending.
         * @param filters the filters to apply to the <code>PagedIterator</code>.
         * @param rowsPerPage the number of rows per page to have in the <code>PagedIterator</code>.
         */
        public PagedIterator getList(String fieldToSortOn,
            boolean sortAscending, Collection filters, int rowsPerPage)
            throws ListGeneratorException
        {
            if(fieldToSortOn == null)
                fieldToSortOn = PortletField.TITLE.getName();
            // Only title passes. Created date, which getSortSpecification accepts, is rejected
            // here.
            if(!fieldToSortOn.equals(PortletField.TITLE.getName()))
                throw new IllegalArgumentException(
                    "PortletTypeManager:getList(String,boolean,Collection,int) will only support sorting on title.");

            // Null means no filtering. Any other collection is translated into list-generator
            // filters.
            if(filters == null)
                filters = new ArrayList();
            else
                filters = this.processFilters(filters);

            // Only title reaches this point, so the column and type are always the title values;
            // the branch below re-sets the same pair.
            String dbColumnName = "title";
            int sqlType = 1;

            if(fieldToSortOn.equals(PortletField.TITLE.getName()))
            {
                dbColumnName = "title";
                sqlType = 1;
            }
            // Pages over table PortletTypes keyed by portlet_type_uid. The same rowsPerPage is
            // given to both the SQL iterator and the paging wrapper.
            return new CollectionPagedIterator
                (new SQLFilteredIterator
                (PortletTypeManager.instance,
                PortletTypeManager.portletTypeConnectionPool,
                "PortletTypes", "portlet_type_uid", dbColumnName,
                sortAscending, sqlType, filters, rowsPerPage), rowsPerPage);
        } 

        /**
         * Translates API filters into list-generator filters. Check order matters: an object
         * matching several types takes the first branch. Objects that are none of these types are
         * silently dropped.
         */
        private Collection processFilters(Collection filters)
        {
            if(filters == null)
                throw new NullPointerException("PortletTypeManager.processFilters(filters==NULL){}");

            Collection listGenF = new ArrayList();

            for(Iterator iterator = filters.iterator(); iterator.hasNext();)
            {
                Object filter = iterator.next();

                if(filter instanceof OptimizedFilter) 
                {
                    //unwrap the list generator filter
                    listGenF.add(((OptimizedFilter)filter).getFilter());
                }
                else if(filter instanceof PortletTypeFilter)
                {
                    //wrap the PortletTypeFilter
                    PortletTypeFilterWrapper pfw = new PortletTypeFilterWrapper
                        ((PortletTypeFilter)filter);
                    listGenF.add(pfw); 
                }
                else if(filter instanceof Filter) 
                {
                    //this is an unsecured filter.
                    listGenF.add(filter);
                }
            }
            return listGenF;
        }

        /**
         * Gets a <code>SearchFilter</code> out of a search value.
         * @param searchValue the search value to query for.
         * @param searchProperty the search property passed on to the filter.
         * @return SearchFilter a search for PortletTypes on title, description, and keywords.
         */
        public SearchFilter getSearchFilter(String searchValue, String searchProperty)
        {
            if(searchValue == null)
                throw new NullPointerException("PortletTypeManager.getSupportedSearchFilters" +
                    "(searchValue=NULL,searchProperty){}");

             // Title, description and keywords each get a filter on the same value, and the
             // MultiSearchFilter combines them.
             Filter[] filters = new Filter[3];
             filters[0] = new SQLFilter("title", 1,
                 searchValue, 1);

             filters[1] = new SQLFilter("description", 1,
                 searchValue, 1);

             filters[2] = new SQLFilter("keywords", 1,
                 searchValue, 1);

             return new MultiSearchFilter(filters,
                 1, searchValue, searchProperty);
        }

        /**
         * Get a <code>SortSpecification</code> out of a field name and boolean.
         * @param fieldToSortOn the field to sort on.
         * @param isAscending true if ascending sort, false otherwise.
         * @return SortSpecification the corresponding <code>SortSpecification</code>,
         * or <code>null</code> for the created date.
         */
        public SortSpecification getSortSpecification(String fieldToSortOn, boolean isAscending)
        {
            // Null defaults to title. Title and created date are the only accepted fields.
            if(fieldToSortOn == null)
                fieldToSortOn = PortletField.TITLE.getName();

            if(!fieldToSortOn.equals(PortletField.TITLE.getName()) &&
                !fieldToSortOn.equals(PortletField.CREATED_DATE.getName()))
                throw new IllegalArgumentException("PortletTypeManager:getList" +
                    "(PortletField,boolean,Collection,int) will only support sorting on title or created date..");
            SQLSortSpecification sqlSortSpecification = null;

            // Created date is accepted but has no SQL sort, so it returns null.
            if(fieldToSortOn.equals(PortletField.TITLE.getName()))
                sqlSortSpecification = new SQLSortSpecification(fieldToSortOn,
                    isAscending, 1);
            return sqlSortSpecification;
        }
    }

    /**
     * This class determines the PortletTypes that are enabled for new Sites by default.
     */
    public final class PortletTypeEnabler
    {
        /**
         * Document location and system-setting key shared by every method of the enabler.
         */
        private String PORTLET_TYPE_LIST_FOLDER = "/system/defaults/DefaultPortletTypes";
        private String PORTLET_TYPE_LIST_DOCUMENT = "DefaultPortletTypesList";
        private String ALL_PORTLET_TYPES_SELECTED = "all_portlet_types_selected";

        /**
         * Create the document store for the set of portlet type UIDs.
         */
        public PortletTypeEnabler()
        {
            MetaStore metastore = MetaStore.getDefaultMetaStore();

            if(metastore == null)
                throw new NullPointerException("PortletTypeEnabler.PortletTypeEnabler(){}");

            // Passes true here, while the getters below pass false and assume the folder already
            // exists.
            MetaStoreFolder folder = metastore.getFolder(PORTLET_TYPE_LIST_FOLDER, true);
            if(folder == null)
                throw new NullPointerException("PortletTypeEnabler.PortletTypeEnabler(){}");

            MetaStoreDocument metaStoreDocument = folder.getDocument(PORTLET_TYPE_LIST_DOCUMENT, false);

            // Seeding happens only when the document is absent, so an existing list is never
            // overwritten.
            if(metaStoreDocument == null)
            {
                metaStoreDocument = folder.createDocument(PORTLET_TYPE_LIST_DOCUMENT);

                //fill in the list with all portlet types
                Set portletTypeUIDs = new HashSet();
                PagedIterator pagedIterator = null;

                try
                {
                    // Integer.MAX_VALUE rows per page puts every type on the first page, so only
                    // that page is read. Sort order does not matter because the UIDs go into a
                    // set.
                    pagedIterator = PortletTypeManager.this.getPortletTypeList(null, false, null, Integer.MAX_VALUE);
                    if(pagedIterator.hasNextPage())
                    {
                        List portletTypes = pagedIterator.nextPage();

                        for(Iterator iterator = portletTypes.iterator(); iterator.hasNext();)
                        {
                            PortletType portletType = (PortletType)iterator.next();
                            String portletTypeUID = portletType.getUID();
                            portletTypeUIDs.add(portletTypeUID);
                        }
                    }
                    // Contents are written only after a full listing. If listing fails, the
                    // document is left created but unfilled.
                    metaStoreDocument.setContents(portletTypeUIDs);
                }
                catch(ListGeneratorException lgenex)
                {
                    PortletTypeManager.LOG.error(lgenex);
                    //log and continue without filling in the list.
                }
            }
        }

        /**
         * Grant all portlet types to new sites created after grantAllPortletTypesToNewSites is called.
         * @throws PortletPersistenceException if there is a problem getting the 
         * system settings.
         */
        public void grantAllPortletTypesToNewSites() throws PortletPersistenceException
        {
            Settings systemSettings = null;

            try
            {
                systemSettings = SettingsManager.getInstance().getSystemSettings();
            }
            catch(SettingsException setex)
            {
                throw new PortletPersistenceException(setex);
            }
            // The flag is stored as the string "true" or "false". It is independent of the UID
            // set, which is left unchanged.
            systemSettings.setSetting(this.ALL_PORTLET_TYPES_SELECTED, Boolean.TRUE.toString());
        }

        /**
         * Revoke all portlet types to new sites created after revokeAllPortletTypesToNewSites is called.
         * @throws PortletPersistenceException if there is a problem getting the 
         * system settings.
         */
        public void revokeAllPortletTypesToNewSites() throws PortletPersistenceException
        {
            Settings systemSettings = null;

            try
            {
                systemSettings = SettingsManager.getInstance().getSystemSettings();
            }
            catch(SettingsException setex)
            {
                throw new PortletPersistenceException(setex);
            }
            // Only clears the flag; the stored UID set is kept.
            systemSettings.setSetting(this.ALL_PORTLET_TYPES_SELECTED, Boolean.FALSE.toString());
        }

        /**
         * Check to see if all PortletTypes are available to new Sites.
         * @return <code>true</code> if all Portlet Types are available to new Sites.
         * @throws PortletPersistenceException if there is a problem getting the 
         * system settings.
         */
        public boolean checkAllPortletTypesAvailableToNewSites() throws PortletPersistenceException
        {
            try
            {
                Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
                String settingValue = systemSettings.getSetting(ALL_PORTLET_TYPES_SELECTED);
                // Boolean.valueOf gives false for a missing or null setting, so an unset flag
                // means not all types are granted.
                return Boolean.valueOf(settingValue).booleanValue();
            }
            catch(SettingsException setex)
            {
                throw new PortletPersistenceException(setex);
            }
        }

        /**
         * Set the list of portlet types to be granted to new sites created after this method
         * is called.
         * @param portletTypeUIDs a <code>Set</code> of <code>PortletType</code> uids.
         * @throws NullPointerException if the parameter "portletTypeUIDs" is null.
         */
        public void setPortletTypesGrantedToNewSites(Set portletTypeUIDs)
        {
            // Null is rejected, but an empty set is stored as given.
            if(portletTypeUIDs == null)
                throw new NullPointerException
                    ("PortletTypeEnabler.setPortletTypesGrantedToNewSites(portletTypeUIDs==NULL){}");

            MetaStore metastore = MetaStore.getDefaultMetaStore();

            //assume the folder is there.
            MetaStoreFolder folder = metastore.getFolder(PORTLET_TYPE_LIST_FOLDER, false);

            //assume the document is there.
            MetaStoreDocument metaStoreDocument = folder.getDocument(PORTLET_TYPE_LIST_DOCUMENT, false);

            metaStoreDocument.setContents(portletTypeUIDs);
        }

        /**
         * Gets the list of portlet types that are to be
         * granted to new sites.
         * @return <code>Set</code> a <code>Set</code> of <code>PortletType</code> uids,
            as stored in the document.
         */
        public Set getPortletTypesGrantedToNewSites()
        {
            MetaStore metastore = MetaStore.getDefaultMetaStore();

            //assume the folder is there.
            MetaStoreFolder folder = metastore.getFolder(PORTLET_TYPE_LIST_FOLDER, false);

            //assume the document is there.
            MetaStoreDocument metaStoreDocument = folder.getDocument(PORTLET_TYPE_LIST_DOCUMENT, false);

            // Returns whatever was last stored; the cast fails if the contents are not a Set.
            return (Set)metaStoreDocument.getObject();
        }
    }
}
