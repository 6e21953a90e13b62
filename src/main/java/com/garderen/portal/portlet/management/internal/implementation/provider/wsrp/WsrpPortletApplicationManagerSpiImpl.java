package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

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
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletField;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerNotReachableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerOperationFailedException;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.filter.WsrpProducerFilter;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.filter.WsrpProducerFilterWrapper;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.rpc.ServiceException;

import oasis.names.tc.wsrp.v1.intf.WSRP_v1_ServiceDescription_PortType;
import oasis.names.tc.wsrp.v1.types.ModelDescription;
import oasis.names.tc.wsrp.v1.types.OperationFailedFault;
import oasis.names.tc.wsrp.v1.types.PropertyDescription;
import oasis.names.tc.wsrp.v1.types.ServiceDescription;
import oasis.names.tc.wsrp.v1.types._getServiceDescription;
import oasis.names.tc.wsrp.v1.wsdl.WSRPServiceLocator;

import org.apache.axis.client.Stub;

/**
 * Default implementation of <code>PortletApplicationManagerSpi</code> interface
 * for WSRP portlet applications.
 */

public class WsrpPortletApplicationManagerSpiImpl extends CacheDataSource
    implements PortletApplicationManagerSpi, WsrpPortletApplicationManagerSpi, UniquelyIdentifiableManager {

    //////////////////////////////////////////////////////////////////////
    //
    //      C L A S S    V A R I A B L E S
    //
    //////////////////////////////////////////////////////////////////////
    private static final LogWrapper LOG =
        new LogWrapper(
            WsrpPortletApplicationManagerSpiImpl.class,
            "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");

    /**
     * getSupportedUIDTypes returns this collection directly. It is unmodifiable, so callers cannot
     * change the shared list.
     */
    private static final Collection SUPPORTED_TYPES =
        Collections.unmodifiableCollection(Arrays.asList(new String[] { "wsrp-portlet-application" }));

    /**
     * One locator is shared for all producers. It supplies the WSRP service and port names and
     * builds service description bindings from a URL.
     */
    private static final WSRPServiceLocator LOCATOR = new WSRPServiceLocator();
    //////////////////////////////////////////////////////////////////////
    //
    //      C L A S S    M E T H O D S
    //
    //////////////////////////////////////////////////////////////////////
    /**
     * Return default instance of <code>WsrpPortletApplicationManagerSpiImpl</code>
     *
     * @return WsrpPortletApplicationManagerSpiImpl instance
     */
    public static WsrpPortletApplicationManagerSpiImpl getInstance() {
        // The instance is assigned during static initialization, after LOG and the connection pool
        // fields declared above it. The constructor uses LOG, so keep those declarations ahead of
        // the instance field.
        return instance;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //      I N S T A N C E    V A R I A B L E S
    //
    //////////////////////////////////////////////////////////////////////

    private static final ConnectionPool wsrpPortletApplicationConnectionPool = ConnectionPoolManager.getDefaultPool();

    // Cache used for wsrp applications.

    private Cache portletApplicationCache;

    // singleton instance of this class, created when the class is initialized
    private static WsrpPortletApplicationManagerSpiImpl instance = new WsrpPortletApplicationManagerSpiImpl();

    // cache name associated with wsrp portlet applications
    private final String WSRP_PORTLET_APPLICATION_CACHE = "wsrp-portlet-application-cache";

    // List generator used to expose this as a MVC ListGenerator.
    // set this once it is created.
    private WsrpApplicationLister wsrpApplicationListener = null;

    /////////////////////////////////////////////////////////////////////
    //
    //      C O N S T R U C T O R S
    //
    /////////////////////////////////////////////////////////////////////

    /**
     * Private so that no one can create another instance.  Use the getInstance()
     */
    private WsrpPortletApplicationManagerSpiImpl() {
        // Get a reference to the portlet application cache.
        try {
            // try to initialize application cache in constructor.
            initializeCache();
        } catch (NamingException nex) {
            // Errors are only logged so the singleton is still created; portletApplicationCache
            // then stays unset and the lister is still built.
            LOG.error(
                "Cannot initialize manager because the cache could not be looked up.",
                nex);
        } catch (CacheException cex) {
            // Only the text of cex goes into the message here, not its stack trace.
            LOG.error(
                "Cannot initialize manager because the cache specified already exists. Caused By: "
                    + cex);
        }
        // The lister is created after the cache step, so it exists even when cache setup failed.
        // getPortletApplicationLister returns this same object every time.
        this.wsrpApplicationListener = new WsrpApplicationLister();
    }

    /////////////////////////////////////////////////////////////////////
    //
    //      I N S T A N C E   M E T H O D S
    //
    /////////////////////////////////////////////////////////////////////

    /**
     * Init cache. Used in constructor for now.
     */
    private void initializeCache() throws CacheException, NamingException {
        // The cache factory is looked up through JNDI. A NamingException reaches the constructor,
        // which only logs it.
        PortalInitialContext context = new PortalInitialContext();
        CacheFactory cacheFactory =
            (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);

        // initialize wsrpPortletApplicationCache
        List strategyList = new ArrayList();
        // The factory's broadcasting strategy is the only strategy in the list. Any further
        // strategies must be added before createCache is called.
        strategyList.add(cacheFactory.createBroadcastingStrategy());
        // Passing this registers the manager as the cache's data source, so a miss on get is
        // answered by load or loadAll below. The log text in the constructor reports a
        // CacheException from here as a cache of that name already existing.
        portletApplicationCache =
            cacheFactory.createCache(
                WSRP_PORTLET_APPLICATION_CACHE,
                strategyList,
                this);
    }


    /////////////////////////////////////////////////////////////////////
    //
    //      S P I    M E T H O D S
    //
    /////////////////////////////////////////////////////////////////////

    /**
     * Initialize this manager. The cache is already set up in the constructor,
     * so there is nothing left to do here.
     */
    public synchronized void initialize() {
        // do nothing for now.
    }

    /**
     * Retrieve a portlet application for the specified ID.
     *
     * @param ID the unique identifier for the portlet application
     *
     * @return corresponding portlet application
     *
     */

    public PortletApplicationSpi getPortletApplicationSpi(String ID)
        throws PortletResourceNotFoundException {
        // try cache and database
        Object cachedWsrpPortletApplication = null;
        // Reads go through the cache. A miss calls load, which throws CacheException when nothing
        // is found, and that surfaces here as PortletResourceNotFoundException.
        try {
            cachedWsrpPortletApplication = this.portletApplicationCache.get(ID);
        } catch (CacheException cex) {
            throw new PortletResourceNotFoundException(cex);
        }

        // check if we got something.
        if (cachedWsrpPortletApplication == null) {
            throw new PortletResourceNotFoundException(
                "could not retrieve portlet application from cache or DB.");
        }
        else {
            // load only ever returns WsrpPortletApplicationSpiImpl objects, so this cast matches
            // what the cache holds.
            return (PortletApplicationSpi) cachedWsrpPortletApplication;
        }
    }

    /**
     * Create a wsrp portlet application with the given parameters.
     * Not implemented; always returns <code>null</code>.
     *
     * @param title title of the new wsrp portlet application
     *
     * @param description brief summary describing the new wsrp
     * portlet application
     *
     * @param serviceDescriptionEndpoint the url of the producer's
     * service description service.
     *
     * @param registrationUser username to use for the registration
     * service, this can be null
     *
     * @param registrationPassword password to use for the registration
     * service this can be null.
     *
     * @param producerType the type of producer
     *
     * @return always <code>null</code>
     */
    public WsrpPortletApplicationSpiImpl createWsrpPortletApplication(
        String title,
        String description,
        String serviceDescriptionEndpoint,
        String registrationUser,
        String registrationPassword,
        int producerType)
        throws
            PortletException,
            MissingRegistrationParametersException,
            PortletResourceNotFoundException,
            PortletUnavailableException {

        return null;
    }

    /**
     * The cache entry is dropped before saveImpl runs. If invalidation fails, nothing is persisted
     * and a PortletPersistenceException is raised. The same object passed in is returned.
     */
    public WsrpPortletApplicationSpiImpl saveWsrpPortletApplication(
        WsrpPortletApplicationSpiImpl wsrpPortletApplication)
        throws
            PortletException,
            PortletPersistenceException,
            MissingRegistrationParametersException {

        // A null application is rejected with NullPointerException before any cache access.
        if (wsrpPortletApplication == null) {
            throw new NullPointerException(
                "WsrpPortletApplicationManagerSpiImpl.saveWsrpPortletApplication(wsrpPortletApplication=NULL){}");
        }

        // get the portlet application UID
        String wsrpPortletApplicationID = wsrpPortletApplication.getID();
        
        // invalidate cache explicitly just before persisting the changes
        try {
            invalidateCache(wsrpPortletApplicationID);
        } catch (CacheException cex) {
            throw new PortletPersistenceException(cex);
        }

        // delegate to implementation
        wsrpPortletApplication.saveImpl();
        // drop any entry reloaded from the old state while the save was in progress
        try {
            invalidateCache(wsrpPortletApplicationID);
        } catch (CacheException cex) {
            throw new PortletPersistenceException(cex);
        }
        return wsrpPortletApplication;
    }

    public void deleteWsrpPortletApplication(WsrpPortletApplicationSpiImpl wsrpPortletApplication)
        throws PortletPersistenceException, PortletResourceNotFoundException {

        if (wsrpPortletApplication == null) {
            throw new NullPointerException(
                "WsrpPortletApplicationManagerSpiImpl.deleteWsrpPortletApplication(wsrpPortletApplication){}");
        }

        // A cache failure is kept in e and rethrown from finally as PortletPersistenceException.
        // deleteImpl runs only if invalidation succeeded. An exception thrown by deleteImpl itself
        // is not caught here and propagates as is.
        Exception e = null;
        try {
            String wsrpPortletApplicationID = wsrpPortletApplication.getID();
            // invalidate cache explicitly just before deleting the application from the provider.
            invalidateCache(wsrpPortletApplicationID);
            // now delete the application
            wsrpPortletApplication.deleteImpl();
            // drop any entry reloaded while the delete was in progress
            invalidateCache(wsrpPortletApplicationID);
        } catch (CacheException cex) {
            // set the exception.
            e = cex;
        } finally {
            if (e != null) {
                throw new PortletPersistenceException(e);
            }
        }
    }

    /**
     * Flushes the portlet application with the given UID from the cache.
     */
    private void invalidateCache(String UID) throws CacheException {
        // Only this UID's entry is dropped; the next get reloads it through load.
        this.portletApplicationCache.invalidate(UID);
    }

    public Iterator getList(
        PortletField fieldToSortOn,
        boolean sortAscending,
        Collection filters,
        int rowsPerPage) {

        if (fieldToSortOn == null) {
            // default to title.
            fieldToSortOn = PortletField.TITLE;
        }

        // The check is by identity, so only the PortletField.TITLE constant passes. Any other
        // field throws IllegalArgumentException.
        if (fieldToSortOn != PortletField.TITLE) {
            // just title support for now.
            throw new IllegalArgumentException(
                "WsrpPortletApplicationManagerSpiImpl:getList(WsrpPortletApplicationManagerSpiImpl,boolean,Collection,int) "
                    + "will only support sorting on title.");
        }

        // The SQL iterator always gets a collection, never null.
        if (filters == null) {
            filters = new ArrayList();
        }

        // The defaults and the branch set the same values, because title is the only field that
        // gets past the check above.
        String dbColumnName = "title";
        int sqlType = 1;
        if (fieldToSortOn.equals(PortletField.TITLE)) {
            dbColumnName = "title";
            sqlType = 1;
        }

        // Get the iterator.
        return new SQLFilteredIterator(
            instance,
            wsrpPortletApplicationConnectionPool,
            "WsrpPortletApplications",
            "wsrp_portlet_application_uid",
            dbColumnName,
            sortAscending,
            sqlType,
            filters,
            rowsPerPage);
    }

    /**
     * Get a simple search filter for the desired property name and
     * value.
     *
     * @param searchValue the value on which to filter
     *
     * @param searchProperty the property name to which the filter
     * should be applied.
     *
     * @return the <code>SearchFilter</code> object which can be used
     * for searching
     */
    public SearchFilter getSearchFilter(String searchValue, String searchProperty) {
        // Only searchValue is required; searchProperty may be null and is passed on to the
        // MultiSearchFilter unchanged.
        if (searchValue == null) {
            throw new NullPointerException(
                "WsrpPortletApplicationManagerSpiImpl.getSupportedSearchFilters(searchValue=NULL,searchProperty){}");
        }

        // The same search value is matched against both title and description, with identical SQL
        // arguments for each column.
        Filter[] filters =
            {
                new SQLFilter(
                    "title",
                    1,
                    searchValue,
                    1),
                new SQLFilter(
                    "description",
                    1,
                    searchValue,
                    1)};

        return new MultiSearchFilter(filters, 1, searchValue, searchProperty);
    }

    /*
     * Loads portlet application configuration from db.
     * This method is called by Management runtime when
     * it tries to load portlet data into cache.
     */
    public Object load(Object key, Map properties) throws CacheException {

        if (key == null) {
            throw new NullPointerException(
                "WsrpPortletApplicationManagerSpiImpl.load(key=NULL){}");
        }

        // Keys must be non-null Strings holding the application UID; properties are not used.
        if (!(key instanceof String)) {
            throw new IllegalArgumentException(
                "WsrpPortletApplicationManagerSpiImpl.load(key,properties) called with an invalid key type.");
        }

        // dont need the properties right now.
        // get the wsrp application's UID
        WsrpPortletApplicationSpiImpl loadedPortletApplication = null;
        String UID = null;
        try {
            UID = (String) key;

            // Get the application information from the repository.
            loadedPortletApplication =
                WsrpPortletApplicationSpiImpl.getWsrpPortletApplication(UID, WsrpPortletApplicationSpiImpl.IDTYPE_UID);
        } catch (PortletException pex) {
            throw new CacheException(pex);
        }
        // A null result is turned into CacheException, so load never hands null to the cache.
        if (loadedPortletApplication == null) {
            throw new CacheException(
                "Cannot find portlet application with UID=" + UID);
        }
        return loadedPortletApplication;
    }

    /**
     * Retrieve the WsrpPortletApplication that is associated with the given WsrpPortletType.
     * @param type the WsrpPortletTypeSpiImpl object to find the application for.
     * @return the WsrpPortletApplicationSpiImpl that is associated with type
     */
    public WsrpPortletApplicationSpiImpl getWsrpPortletApplicationForType(WsrpPortletTypeSpiImpl type)
        throws PortletResourceNotFoundException, PortletPersistenceException {
        return WsrpPortletApplicationSpiImpl.getWsrpPortletApplicationForType(type);
    }

    public WsrpPortletApplicationSpiImpl getWsrpPortletApplicationByFriendlyID(String friendlyID)
        throws PortletResourceNotFoundException, PortletPersistenceException {
        return WsrpPortletApplicationSpiImpl.getWsrpPortletApplicationByFriendlyID(friendlyID);
    }
    /*
    * Supports loading of multiple portlet applications at once. This uses
    * load(Object key,Map properties) to fetch objects.
    */
    public Map loadAll(Collection keys, Map properties) throws CacheException {
        // Each key is loaded one at a time, and the first failure aborts the whole call without a
        // partial map. Keys must be Strings, and a duplicate key yields a single entry.
        Map portlets = new HashMap();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            PortletApplicationSpi portlet =
                (PortletApplicationSpi) load(key, properties);
            portlets.put(key, portlet);
        }
        return portlets;
    }

    public UniquelyIdentifiable getObjectFromUID(String UID)
        throws UIDException {
        if (UID == null) {
            throw new NullPointerException(
                "WsrpPortletApplicationManagerSpiImpl.getObjectFromUID(UID==NULL){}");
        }
        // invalid if the UID is empty or too large.
        final int size = 64;
        // The UID is checked with a limit of 64 before any cache access. Per the message, valid
        // UIDs are 1 to 64 characters long.
        if (!PortletAssertion.isIgnWhspLenValid(UID, size, false)) {
            throw new IllegalArgumentException(
                "UID's must be at least one character and at most "
                    + size
                    + " characters in length."
                    + " WsrpPortletApplicationManagerSpiImpl:getObjectFromUID(String).");
        }

        // try to get the WsrpPortletApplicationSpiImpl from the cache.
        Object cachedWsrpPortletApplication = null;
        try {
            // This is the same read-through path as getPortletApplicationSpi, but failures become
            // UIDException.
            cachedWsrpPortletApplication = portletApplicationCache.get(UID);
        } catch (CacheException cex) {
            throw new UIDException(cex);
        }

        // check if we got something.
        if (cachedWsrpPortletApplication == null) {
            throw new UIDException(
                "could not retrieve portlet from cache or DB.");
        }
        else {
            return (WsrpPortletApplicationSpiImpl) cachedWsrpPortletApplication;
        }
    }

    /**
     * Always throws. Deletion goes through deleteWsrpPortletApplication, which also invalidates
     * the cache entry.
     */
    public void deleteObjectFromUID(String UID) throws UIDException {
        // No one else should ever try to call this.
        throw new UnsupportedOperationException(
            "Deletion of Portlet Applications is not supported as a opreation on UniquelyIdentifiableManager.");
    }

    // Implemented to support UniquelyIdentifiableManager:
    public Collection getSupportedUIDTypes() {
        return SUPPORTED_TYPES;
    }

    /**
     * Return the list generator for this manager. The same instance is
     * returned on every call.
     * <p>
     * The returned object implements <code>ListGenerator</code>,
     * <code>SearchFilterGenerator</code> and <code>SortSpecificationGenerator</code>
     * and delegates the getList() and getSearchFilter() requests to this class.
     * </p>
     * @see     #getSearchFilter
     */
    public WsrpApplicationLister getPortletApplicationLister() {
        return this.wsrpApplicationListener;
    }

    /**
     * List generator over the wsrp portlet applications, supporting
     * search filters and a single sort specification.
     */
    public final class WsrpApplicationLister
        implements ListGenerator,
            SearchFilterGenerator,
            SortSpecificationGenerator {
        /**
        * Gets a filtered list of wsrp portlet applications.
        *
        * @param sortSpecifications a collection of at most one
        * <code>SortSpecification</code> object.
        *
        * @param filters a list of SearchFilter objects.
        *
        * @param rowsPerPage number of items that should be pulled from this list
        *
        */
        public PagedIterator getList(
            Collection sortSpecifications,
            Collection filters,
            int rowsPerPage)
            throws ListGeneratorException {

            // An empty or null sortSpecifications keeps these defaults: title, ascending.
            String fieldToSortOn = PortletField.TITLE.getName();
            boolean sortAscending = true;

            // parse sortSpecifications out
            if (sortSpecifications != null
                && sortSpecifications.size() > 1) {
                // More than one sort specification is rejected rather than using the first one.
                throw new IllegalArgumentException(
                    "This ListGenerator implementation will only support a single sort specification.");
            }
            else if (
                sortSpecifications != null && sortSpecifications.size() == 1) {
                Object sortSpecification =
                    sortSpecifications.iterator().next();
                if (!(sortSpecification instanceof SortSpecification)) {
                    throw new IllegalArgumentException(
                        "sortSpecifications argument to getList(Collection,Collection,int) "
                            + "must contain only SortSpecification objects.");
                }
                else {
                    // The field name is lowercased before the title check in the other getList.
                    // Only a name whose lowercase form equals PortletField.TITLE.getName() is
                    // accepted there.
                    fieldToSortOn =
                        ((SortSpecification) sortSpecification).getFieldName().toLowerCase();
                    sortAscending =
                        ((SortSpecification) sortSpecification).isAscendingSort();
                }
            }

            return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
        }

        /**
         * Gets a filtered list of wsrp portlet applications.
         *
         * @param fieldToSortOn This is  the property name on which the sort has to be applied
         *
         * @param sortAscending this is the sort direction.  If
         *          <code>true</code>, we'll sort the data ascending.
         *
         * @param filters a list of SearchFilter objects.
         *
         * @param rowsPerPage number of items that should be pulled from this list
         *
         */
        public PagedIterator getList(
            String fieldToSortOn,
            boolean sortAscending,
            Collection filters,
            int rowsPerPage)
            throws ListGeneratorException {
            if (fieldToSortOn == null) {
                // default to title.
                fieldToSortOn = PortletField.TITLE.getName();
            }

            // Here the field is compared by name with equals. The provider call below always
            // passes PortletField.TITLE.
            if (!fieldToSortOn.equals(PortletField.TITLE.getName())) {
                // just title support for now.
                throw new IllegalArgumentException(
                    "PortletApplicationManager:getList(String,boolean,Collection,int) "
                        + "will only support sorting on title.");
            }
            // Null filters skip processFilters, which rejects null, and the provider gets an empty
            // list.
            if (filters == null) {
                filters = new ArrayList();
            }
            else {
                // swap optimized filters and wsrp producer filters for
                // filters the provider understands.
                filters = processFilters(filters);
            }
            Iterator providerManagedIterator =
                WsrpPortletApplicationManagerSpiImpl.instance.getList(
                    PortletField.TITLE,
                    sortAscending,
                    filters,
                    rowsPerPage);

            // create a paged iterator which should wrap the provider iterator
            return new CollectionPagedIterator(
                providerManagedIterator,
                rowsPerPage);
        }

        /**
         * Process an incoming list of filters before passing them down to the provider.
         * An <code>OptimizedFilter</code> is replaced by its wrapped filter, a
         * <code>WsrpProducerFilter</code> is wrapped in a <code>WsrpProducerFilterWrapper</code>,
         * other <code>Filter</code> objects are passed through and anything else is dropped.
         */
        private Collection processFilters(Collection filters) {
            if (filters == null) {
                throw new NullPointerException(
                    "WsrpApplicationLister.processFilters(filters==NULL){}");
            }
            Collection listGenF = new ArrayList();
            for (Iterator iter = filters.iterator(); iter.hasNext();) {
                Object filter = iter.next();
                // Order of the checks matters. An object that is both an OptimizedFilter and a
                // Filter is unwrapped rather than passed through. A WsrpProducerFilter that is
                // also a Filter is wrapped rather than passed through.
                if (filter instanceof OptimizedFilter) {
                    listGenF.add(((OptimizedFilter) filter).getFilter());
                }
                else if (filter instanceof WsrpProducerFilter) {
                    // need to wrap the criteria.
                    WsrpProducerFilterWrapper pfw =
                        new WsrpProducerFilterWrapper((WsrpProducerFilter) filter);
                    listGenF.add(pfw);
                }
                else if (filter instanceof Filter) {
                    listGenF.add(filter);
                }
                else {
                    // dont know what this is. Skip it
                }
            }

            return listGenF;
        }
        /**
         * Get a simple search filter for the desired property name and
         * value.
         *
         * @param searchValue the value on which to filter
         *
         * @param searchProperty the property name to which the filter
         * should be applied.
         *
         * @return the <code>SearchFilter</code> object which can be used
         * for searching
         */
        public SearchFilter getSearchFilter(
            String searchValue,
            String searchProperty) {
            if (searchValue == null) {
                throw new NullPointerException(
                    "WsrpApplicationLister.getSupportedSearchFilters(searchValue=NULL,searchProperty){}");
            }

            // The null check above is repeated so the error names the lister; the filter itself
            // comes from the manager.
            return WsrpPortletApplicationManagerSpiImpl.instance.getSearchFilter(
                searchValue,
                searchProperty);
        }

        /**
        * Simple factory method to retrieve a <code>SortSpecification</code> for this list.
        * Returns <code>null</code> when sorting on created date.
        */
        public SortSpecification getSortSpecification(
            String fieldToSortOn,
            boolean isAscending) {

            if (fieldToSortOn == null) {
                // default to title.
                fieldToSortOn = PortletField.TITLE.getName();
            }
            // only allows on title and created date
            if (fieldToSortOn.equals(PortletField.TITLE.getName())
                || fieldToSortOn.equals(PortletField.CREATED_DATE.getName())) {
                // accepted
            }
            else {
                // just title support for now.
                throw new IllegalArgumentException(
                    "WsrpApplicationLister:getList(PortletField,boolean,Collection,int) "
                        + "will only support sorting on title or deployed date..");
            }
            // CREATED_DATE passes the check but leaves this null, so callers receive null for a
            // created-date sort.
            SQLSortSpecification sqlSortSpecification = null;
            if (fieldToSortOn.equals(PortletField.TITLE.getName())) {
                // The field name is used as the SQL column name, with the same type code that
                // getList uses for title.
                sqlSortSpecification =
                    new SQLSortSpecification(
                        fieldToSortOn,
                        isAscending,
                        1);
            }

            // just return the SQLSortSpecification for now.
            return sqlSortSpecification;
        }
    }

    public WsrpPortletApplicationSpi consumeProducer(
        String producerURL,
        String name,
        String description,
        Collection registrationPropertiesSettings) 
        throws ProducerNotReachableException, MissingRegistrationParametersException, ProducerOperationFailedException, PortletPersistenceException {
            if (producerURL == null) {
                throw new IllegalArgumentException(
                    "producerURL cannot be null.");
            }

            // A blank name is rejected, while description may be empty but not null.
            // registrationPropertiesSettings may be empty but not null.
            if (name == null || name.trim().length() == 0) {
                throw new IllegalArgumentException(
                    "name cannot be null or empty");
            }

            if (description == null) {
                throw new IllegalArgumentException(
                    "description cannot be null");
            }
            
            if (registrationPropertiesSettings == null) {
                throw new IllegalArgumentException(
                    "registrationPropertiesSettings cannot be null");
            }
            WsrpPortletApplicationSpiImpl wsrpPortletApplication =
                new WsrpPortletApplicationSpiImpl(name,description,producerURL,registrationPropertiesSettings);
            return wsrpPortletApplication;
        }      

    public List getRegistrationPropertyDescriptors(String producerURL) throws ProducerNotReachableException, ProducerOperationFailedException {
        List registrationPropertiesToReturn = new LinkedList();
        // This runs outside the try, so an IllegalArgumentException for a null producerURL
        // propagates as is. When the WSDL has no service description port, serviceDescriptionURL
        // is null, and new URL fails with MalformedURLException, which the catch below reports.
        ProducerData endpoints = deriveProducerEndpoints(producerURL);
        try {
            ServiceDescription serviceDescription = 
                getServiceDescription(endpoints.serviceDescriptionURL);
            ModelDescription registrationProperties = serviceDescription.getRegistrationPropertyDescription();
            // A producer with no registration property description, or with a null descriptions
            // array, yields an empty list.
            if (registrationProperties != null) {
                PropertyDescription[] propertyDescriptions = registrationProperties.getPropertyDescriptions();
                if (propertyDescriptions == null) {
                    return registrationPropertiesToReturn;
                }
                for (int i=0; i< propertyDescriptions.length; i++) {
                    // Each descriptor records its index in the producer's array, and the
                    // LinkedList keeps that order.
                    registrationPropertiesToReturn.add(new RegistrationPropertyDescriptorImpl(propertyDescriptions[i],i));
                }
            }
        } catch (RemoteException exception) {
            // RemoteException, MalformedURLException and ServiceException are all logged and
            // reported as ProducerNotReachableException.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Failed to retrieve ServiceDescription for producer with endpoint, ");
            errorMessage.append(producerURL);
            errorMessage.append(".  RMI call failed.");            
            LOG.error(errorMessage.toString(),exception);                        
            throw new ProducerNotReachableException(producerURL,exception);         
        } catch (MalformedURLException exception) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Failed to retrieve ServiceDescription for producer with endpoint, ");
            errorMessage.append(producerURL);
            errorMessage.append(".  The Service Description endpoint, ");
            errorMessage.append(endpoints.serviceDescriptionURL);
            errorMessage.append(", is malformed.");          
            LOG.error(errorMessage.toString(),exception);                        
            throw new ProducerNotReachableException(producerURL,exception);         
        } catch (ServiceException exception) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Failed to retrieve ServiceDescription for producer with endpoint, ");
            errorMessage.append(producerURL);
            errorMessage.append(".  RMI call failed.");            
            LOG.error(errorMessage.toString(),exception);            
            throw new ProducerNotReachableException(producerURL,exception);         
        }
        return registrationPropertiesToReturn;   
    }

    /**
     * The producer's WSDL is tried first. If it cannot be read, a warning is logged and every
     * endpoint is built by convention as base URL, one slash, then the WSDD service name. For
     * example, a base ending in "wsrp" gives "wsrp/" followed by the name.
     */
    private ProducerData deriveProducerEndpoints(String serviceEndpoint) {
        if (serviceEndpoint == null) {
            throw new IllegalArgumentException("Service endpoint cannot be null.");
        }
        ProducerData endpoints = new ProducerData();
        endpoints.originalServiceURL = serviceEndpoint;
        Definition descriptor = null;
        try {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            // Turning off javax.wsdl.verbose keeps the WSDL4J reader from printing progress output
            // while parsing.
            reader.setFeature("javax.wsdl.verbose", false);
            descriptor = reader.readWSDL(serviceEndpoint);
        } catch (WSDLException exception) {
            StringBuffer warningMessage = new StringBuffer();
            warningMessage.append("Failed to parse WSDL at producer service endpoint, ");
            warningMessage.append(serviceEndpoint);
            warningMessage.append(".");                        
            LOG.warning(warningMessage.toString(),exception);            
        }
        
        // With a WSDL, an endpoint whose port is missing or has no address stays null rather than
        // falling back to the convention.
        if (descriptor != null) {
            endpoints.registrationURL = getPortAddress(descriptor, LOCATOR.getWSRPRegistrationServiceWSDDServiceName());
            endpoints.portletManagementURL = getPortAddress(descriptor, LOCATOR.getWSRPPortletManagementServiceWSDDServiceName());        
            endpoints.markupURL = getPortAddress(descriptor, LOCATOR.getWSRPBaseServiceWSDDServiceName());        
            endpoints.serviceDescriptionURL = getPortAddress(descriptor, LOCATOR.getWSRPServiceDescriptionServiceWSDDServiceName());
        }
        else {
            StringBuffer warningMessage = new StringBuffer();
            warningMessage.append("WSDL was not found at producer service endpoint, ");
            warningMessage.append(serviceEndpoint);
            warningMessage.append(".  Will try to find WSRP web services at ");
            warningMessage.append(serviceEndpoint);
            if (!serviceEndpoint.endsWith("/")) {
                warningMessage.append("/");
            }
            warningMessage.append("{ServiceName}");
            LOG.warning(warningMessage);          

            // The slash is added at most once, so the service names never run straight onto the
            // last path segment.
            if (!serviceEndpoint.endsWith("/")) {
                serviceEndpoint = new StringBuffer().append(serviceEndpoint).append('/').toString();
            }
            endpoints.serviceDescriptionURL = 
                new StringBuffer().append(serviceEndpoint).append(LOCATOR.getWSRPServiceDescriptionServiceWSDDServiceName()).toString();
            endpoints.registrationURL = 
                new StringBuffer().append(serviceEndpoint).append(LOCATOR.getWSRPRegistrationServiceWSDDServiceName()).toString();
            endpoints.markupURL = 
                new StringBuffer().append(serviceEndpoint).append(LOCATOR.getWSRPBaseServiceWSDDServiceName()).toString();
            endpoints.portletManagementURL=
                new StringBuffer().append(serviceEndpoint).append(LOCATOR.getWSRPPortletManagementServiceWSDDServiceName()).toString();                
        }      
        return endpoints;
    }
    
    /**
     * The port is looked up in the service named by LOCATOR.getServiceName(). The first
     * SOAP or HTTP address on the port wins. Null is returned when the service or port is absent
     * or the port has no such element.
     */
    private String getPortAddress(Definition descriptor, String portName) {
        String address = null;
        Service wsrpService = descriptor.getService(LOCATOR.getServiceName());    
        Port registration = wsrpService == null ? null : wsrpService.getPort(portName);  
        if (registration != null) {
            for (Iterator it = registration.getExtensibilityElements().iterator(); it.hasNext(); ) {
                Object ext = it.next();
                if (ext instanceof SOAPAddress) {
                    address = ((SOAPAddress)ext).getLocationURI();                    
                    break;
                }
                else if (ext instanceof HTTPAddress) {
                    address = ((HTTPAddress)ext).getLocationURI();
                    break;
                }
            }
        }
        return address;
    }
    
    /**
     * The request carries an empty _getServiceDescription. The binding must be an Axis Stub for
     * the timeout cast to succeed, and the timeout is set before the call so it covers it.
     */
    private ServiceDescription getServiceDescription(String serviceDescriptionEndpoint) throws RemoteException, ProducerOperationFailedException, MalformedURLException, ServiceException {       
        ServiceDescription descriptionToReturn = null;
        _getServiceDescription params = new _getServiceDescription();
        WSRP_v1_ServiceDescription_PortType binding =  
            getServiceDescriptionInterface(serviceDescriptionEndpoint); 
        
        ((Stub)binding).setTimeout(WsrpProviderUtils.getCommunicationTimeout());
        
        try {
            descriptionToReturn = binding.getServiceDescription(params);
        } catch (RemoteException exception) {
            // OperationFailedFault is caught as a RemoteException, so it is told apart here. A
            // producer-side fault becomes ProducerOperationFailedException; any other remote
            // failure is rethrown unchanged and reported by the caller as unreachable.
            if (exception instanceof OperationFailedFault) {
                throw new ProducerOperationFailedException(exception);
            }
            else {
                throw exception;
            }
        }
        return descriptionToReturn;             
    }
    
    public WSRP_v1_ServiceDescription_PortType getServiceDescriptionInterface(String serviceDescriptionEndpoint) 
      throws MalformedURLException, ServiceException {
        // A malformed or null endpoint makes new URL throw MalformedURLException before any
        // binding is created.
        return LOCATOR.getWSRPServiceDescriptionService(new URL(serviceDescriptionEndpoint));
    }
}
