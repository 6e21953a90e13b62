package com.ixrotia.repository;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategorySearch;
import com.ixrotia.common.Installation;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UIDTypes;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.BroadcastingStrategy;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.naming.NamingException;

/**
 * RepositoryManager handles the creation and deletion of Repository and
 * RepositoryElementReference objects. It features both APIs for mass
 * handling of objects and methods for handling a single object.
 */
public class RepositoryManager implements UniquelyIdentifiableManager, UIDRegistrationListener, PropertyChangeListener {
    private static final LogWrapper LOG = new LogWrapper(RepositoryManager.class, "com.ixrotia.repository");

    public static final String SYSTEMSHAREDREPOSITORY_UID = "systemSharedRepository";

    private static final String SYSTEMSHAREDREPOSITORY_TITLE = "System Shared Repository";

    private static final String SYSTEMSHAREDREPOSITORY_KEY = "com.epi.repository.SystemSharedRepository";

    private static final String REPOSITORY_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.repositoryCache";

    /**
     * 3600000 equals 60 * 60 * 1000. The same value is used for all four caches.
     */
    private static final int REPOSITORY_CACHE_TIMEOUT = 3600000;

    private static final String REPOSITORY_ELEMENT_INDEX_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.repositoryElementIndex";

    private static final int REPOSITORY_ELEMENT_INDEX_CACHE_TIMEOUT = 3600000;

    private static final String SOURCE_REPOSITORY_INDEX_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.sourceRepositoryIndex";

    private static final int SOURCE_REPOSITORY_INDEX_CACHE_TIMEOUT = 3600000;

    private static final String TARGET_REPOSITORY_INDEX_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.targetRepositoryIndex";

    private static final int TARGET_REPOSITORY_INDEX_CACHE_TIMEOUT = 3600000;

    /**
     * This is created eagerly when the class loads, so the cache setup and registry registration
     * in the constructor happen at that time.
     */
    private static RepositoryManager singleton = new RepositoryManager();

    Cache repositoryCache;

    Cache repositoryElementIndex;

    Cache sourceRepositoryIndex;

    Cache targetRepositoryIndex;

    private DBManager dbManager;

    /**
     * A failed CacheFactory lookup or cache setup is logged, not thrown. Any cache field not yet
     * assigned at that point stays null. The UIDRegistry registration below runs either way.
     */
    private RepositoryManager() {
        this.dbManager = new SQLDBManager(this);
        try {
            PortalInitialContext context = new PortalInitialContext();
            CacheFactory factory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);
            this.repositoryCache = setupCache(factory, REPOSITORY_CACHE_NAME, REPOSITORY_CACHE_TIMEOUT,
                    new RepositoryCacheDataSource(this.dbManager));

            this.repositoryElementIndex = setupCache(factory, REPOSITORY_ELEMENT_INDEX_CACHE_NAME,
                    REPOSITORY_ELEMENT_INDEX_CACHE_TIMEOUT, new RepositoryElementIndexedRepositoryElementReferenceCacheDataSource(this.dbManager));

            this.sourceRepositoryIndex = setupCache(factory, SOURCE_REPOSITORY_INDEX_CACHE_NAME,
                    SOURCE_REPOSITORY_INDEX_CACHE_TIMEOUT, new SourceRepositoryIndexedRepositoryElementReferenceCacheDataSource(this.dbManager));

            this.targetRepositoryIndex = setupCache(factory, TARGET_REPOSITORY_INDEX_CACHE_NAME,
                    TARGET_REPOSITORY_INDEX_CACHE_TIMEOUT, new TargetRepositoryIndexedRepositoryElementReferenceCacheDataSource(this.dbManager));
        } catch (NamingException ex) {
            LOG.fatal("Fatal error during CacheFactory lookup.", ex);
        } catch (CacheException ex) {
            LOG.fatal("Fatal error during Cache setup.", ex);

        }
        // The manager registers for its own UID type and listens to every repository type. That
        // way uidDeregistered can remove references to elements that are deleted elsewhere.
        UIDRegistry.getInstance().registerUIDManager(this);
        Iterator iterator = UIDTypes.REPOSITORY_TYPES.iterator();
        while (iterator.hasNext())
            UIDRegistry.getInstance().addUIDRegistrationListener((String) iterator.next(), this);
    }

    /**
     * Entries expire after going unused for the timeout, and changes are broadcast. If a cache
     * with this name already exists, it is reused as is, and dataSource and timeout are then
     * ignored.
     */
    private Cache setupCache(CacheFactory factory, String name, int timeout, CacheDataSource dataSource) throws CacheException {
        Cache result;
        try {
            LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy(timeout);
            BroadcastingStrategy broadcastingStrategy = factory.createBroadcastingStrategy();
            List strategies = new ArrayList();
            strategies.add(strategy);
            strategies.add(broadcastingStrategy);

            result = factory.createCache(name, strategies, dataSource);
        } catch (CacheAlreadyExistsException ex) {
            /* the cache already exists, so reuse it */
            result = factory.getCache(name);
        }
        return result;
    }

    public static RepositoryManager getInstance() {
        return singleton;
    }

    DBManager getDBManager() {
        return this.dbManager;
    }

    /**
     * Creates a repository with an automatically generated UID and the default
     * name "untitled".
     * 
     * @return created Repository
     * @throws CannotCreateRepositoryException
     *             cannot create repository
     */
    public Repository createRepository() throws CannotCreateRepositoryException {
        return createRepository(UniqueIDFactory.makeUID(), "untitled");
    }

    /**
     * Creates a repository with an automatically generated UID and the default
     * name "untitled".
     * 
     * @param rt
     *            repository transaction that will include this repository
     * @return created Repository
     * @throws CannotCreateRepositoryException
     *             cannot create repository
     */
    public Repository createRepository(RepositoryTransaction rt) throws CannotCreateRepositoryException {
        return createRepository(rt, UniqueIDFactory.makeUID(), "untitled");
    }

    /**
     * Creates a repository with an automatically generated UID.
     * 
     * @param title
     *            repository name
     * @return created Repository
     * @throws CannotCreateRepositoryException
     *             cannot create repository
     */
    public Repository createRepository(String title) throws CannotCreateRepositoryException {
        return createRepository(UniqueIDFactory.makeUID(), title);
    }

    /**
     * Creates a repository with an automatically generated UID.
     * 
     * @param rt
     *            repository transaction that will include this repository
     * @param title
     *            repository name
     * @return created Repository
     * @throws CannotCreateRepositoryException
     *             cannot create repository
     */
    public Repository createRepository(RepositoryTransaction rt, String title) throws CannotCreateRepositoryException {
        return createRepository(rt, UniqueIDFactory.makeUID(), title);
    }

    /**
     * The repository is created and committed in its own transaction. It is then read back through
     * the cache. If that lookup fails, the committed instance itself is returned.
     */
    Repository createRepository(String uid, String title) throws CannotCreateRepositoryException {
        Repository result = null;

        try {
            RepositoryTransaction rt = createRepositoryTransaction();
            Repository created = createRepository(rt, uid, title);
            rt.commit();

            try {
                result = (Repository) getObjectFromUID(uid);
            } catch (UIDException ex2) {
                result = created;
            }

        } catch (RepositoryTransactionException ex) {
            throw new CannotCreateRepositoryException(ex);
        }
        return result;
    }

    /**
     * Creates a repository with a specific UID within the given transaction.
     * 
     * @param rt
     *            repository transaction that will include this repository
     * @param uid
     *            repository's UID
     * @param title
     *            repository name
     * @return created Repository
     * @throws CannotCreateRepositoryException
     *             cannot create repository
     */
    public Repository createRepository(RepositoryTransaction rt, String uid, String title) throws CannotCreateRepositoryException {
        // The repository is only queued on rt. It is not stored or registered until rt commits.
        Repository result = new Repository(uid, title);
        rt.create(result);
        return result;
    }

    /**
     * Saves many repositories and places them in the UIDRegistry.
     * 
     * @param repositories
     *            collection of repositories
     * @throws CannotCreateRepositoryException
     *             cannot create repository
     */
    void createRepositories(Collection repositories) throws CannotCreateRepositoryException {
        // The rows are written first. Registration then happens per repository, and a failed
        // registration is ignored without stopping the others.
        getDBManager().createRepositories(repositories);

        Iterator iterator = repositories.iterator();
        while (iterator.hasNext())

            try {
                UIDRegistry.getInstance().registerUID((Repository) iterator.next());
            } catch (UIDException ex) {
            }

    }

    /**
     * Get the system shared repository. Creates one if it doesn't already
     * exist.
     * 
     * @return systemSharedRepository Repository
     * @throws CannotCreateRepositoryException
     *             cannot create repository
     * @throws SettingsException
     *             settings error
     * @throws UIDException
     *             UID error
     */
    public Repository getSystemSharedRepository() throws CannotCreateRepositoryException, SettingsException, UIDException {
        Repository result = null;

        // The setting holds the UID of the shared repository. If the setting is missing or its UID
        // no longer resolves, a repository is created with the fixed UID and its UID is written
        // back and saved.
        String systemSharedRepositoryUID = SettingsManager.getInstance().getSystemSettings().getSetting(SYSTEMSHAREDREPOSITORY_KEY);
        if (systemSharedRepositoryUID != null) {
            result = getRepository(systemSharedRepositoryUID);
        }

        if (result == null) {
            result = createRepository(SYSTEMSHAREDREPOSITORY_UID, SYSTEMSHAREDREPOSITORY_TITLE);
            SettingsManager.getInstance().getSystemSettings().setSetting(SYSTEMSHAREDREPOSITORY_KEY, result.getUID());
            SettingsManager.getInstance().getSystemSettings().save();
        }

        return result;
    }

    /**
     * Get all the repositories currently in existence.
     * 
     * @return All Repositories
     * @throws CannotLoadRepositoryException
     *             cannot load repository
     */
    public Collection getAllRepositories() throws CannotLoadRepositoryException {
        return getDBManager().loadAllRepositories();
    }

    /**
     * Checks if any repository contains the object.
     * 
     * @param item
     *            the repository element
     * @return true if at least one repository element reference for the item
     *         exists, false otherwise.
     */
    public boolean contains(RepositoryElement item) {
        // A null item answers false without any lookup.
        return (item != null) ? contains(item.getUID()) : false;
    }

    /**
     * Checks if the repository contains the object.
     * 
     * @param item
     *            the repository element
     * @param target
     *            the repository to check in, or null
     * @return true if a matching repository element reference is found, false
     *         otherwise.
     */
    public boolean contains(RepositoryElement item, Repository target) {
        return (item != null) ? contains(item.getUID(), target) : false;
    }

    /**
     * Checks if a specific inbound shared instance is found in the specified
     * target repository.
     * 
     * @param item
     *            the repository element
     * @param source
     *            the source repository or null
     * @param target
     *            the target repository or null
     * @return true if a matching repository element reference is found, false
     *         otherwise.
     */
    public boolean contains(RepositoryElement item, Repository source, Repository target) {
        String itemUID = null;
        String sourceUID = null;
        String targetUID = null;

        if (item != null) {
            itemUID = item.getUID();
        }

        if (source != null) {
            sourceUID = source.getUID();
        }

        if (target != null) {
            targetUID = target.getUID();
        }

        return contains(itemUID, sourceUID, targetUID);
    }

    /**
     * Checks if any repository contains the object.
     * 
     * @param uid
     *            the uid of the repository element
     * @return true if at least one repository element reference for the item
     *         exists, false otherwise.
     */
    public boolean contains(String uid) {
        // With no source or target, the element index is searched.
        return contains(uid, (String) null, (String) null);
    }

    /**
     * Checks if the repository contains the object.
     * 
     * @param uid
     *            the uid of the repository element
     * @param target
     *            the repository to check in, or null
     * @return true if a matching repository element reference is found, false
     *         otherwise.
     */
    public boolean contains(String uid, Repository target) {
        String targetUID = null;
        if (target != null) {
            targetUID = target.getUID();
        }
        return contains(uid, null, targetUID);
    }

    /**
     * Checks if a specific inbound shared instance is found in the specified
     * target repository.
     * 
     * @param uid
     *            the uid of the repository element
     * @param source
     *            the source repository or null
     * @param target
     *            the target repository or null
     * @return true if a matching repository element reference is found, false
     *         otherwise.
     */
    public boolean contains(String uid, Repository source, Repository target) {

        String sourceUID = null;
        String targetUID = null;

        if (source != null) {
            sourceUID = source.getUID();
        }

        if (target != null) {
            targetUID = target.getUID();
        }

        return contains(uid, sourceUID, targetUID);
    }

    /*
     * Contains method which does the real work. The most specific index
     * available (target, then source, then element) supplies the candidates.
     */
    public boolean contains(String reUID, String sourceUID, String targetUID) {
        boolean result = false;
        RepositoryElementReference criterium = new RepositoryElementReference(reUID, sourceUID, targetUID);
        Collection candidates = Collections.EMPTY_SET;

        try {
            if (targetUID != null)
            {
                candidates = (Collection) this.targetRepositoryIndex.get(targetUID);
            } else if (sourceUID != null)
            {
                candidates = (Collection) this.sourceRepositoryIndex.get(sourceUID);
            } else if (reUID != null)
            {
                candidates = (Collection) this.repositoryElementIndex.get(reUID);
            }
        } catch (CacheException ex) {
            LOG.debug(new StringBuffer().append("[Repository] [Cache] Cannot load RERs for repository element references for reUID=\"").append(reUID)
                    .append("\", sourceUID=\"").append(sourceUID).append("\", targetUID=\"").append(targetUID).append("\"").toString(),
                    ex);
        }

        if (candidates == null) {
            candidates = Collections.EMPTY_SET;
        }

        Iterator iterator = candidates.iterator();
        // Stop at the first match.
        while (result == false && iterator.hasNext()) {
            result = criterium.equals(iterator.next());
        }

        return result;
    }

    /**
     * Creates a repository transaction used to atomically create and delete
     * repositories and repository element references.
     * 
     * @return a new RepositoryTransaction
     */
    public RepositoryTransaction createRepositoryTransaction() {
        return new RepositoryTransaction();
    }

    /*
     * Creates a repository element reference for sharing and adds the item to
     * the target repository's system category for its type.
     */
    RepositoryElementReference createRepositoryElementReference(RepositoryTransaction rt, RepositoryElement item, Repository source, Repository target)
            throws CannotCreateRepositoryElementReferenceException {

        RepositoryElementReference result = createRepositoryElementReference(rt, item.getUID(), source.getUID(), target.getUID());
        try {
            if (UIDTypes.REPOSITORY_TYPES.contains(item.getUIDType())) {
                Category category = target.getSystemCategory(item.getUIDType());
                if (category.add(item)) {
                    category.save();
                }
            }

            return result;
        } catch (CategoryException ex) {
            throw new CannotCreateRepositoryElementReferenceException(ex);
        }
    }

    /**
     * Creates a shared instance of the object in the target repository in its
     * own transaction and commits it.
     * <p>
     * The item cannot be shared if it is neither contained in the source
     * repository nor already shared to it.
     * 
     * @param item
     *            the object to share
     * @param source
     *            the logical source repository
     * @param target
     *            the repository it is being shared with
     * @return A repository element reference, the persistent representation of
     *         the sharing
     * @throws RepositoryException
     *             cannot create repository element reference
     */
    RepositoryElementReference createRepositoryElementReference(RepositoryElement item, Repository source, Repository target)
            throws RepositoryException {

        RepositoryElementReference result = null;

        // The reference is created and committed in a transaction of its own. Any exception from
        // the share check or the commit propagates.
        RepositoryTransaction transaction = RepositoryManager.getInstance().createRepositoryTransaction();
        result = createRepositoryElementReference(transaction, item, source, target);
        transaction.commit();
        return result;
    }

    /*
     * Perform the share permission check before creating the RER.
     */
    private synchronized RepositoryElementReference createRepositoryElementReference(RepositoryTransaction rt, String reUID, String sourceUID, String targetUID)
            throws UnsupportedShareException {
        RepositoryElementReference result = null;

        /*
         * Unless source and target are the same, the source repository must
         * contain the element, either through a reference already created in
         * this transaction or through an existing one.
         */
        RepositoryElementReference filterRER = new RepositoryElementReference(reUID, null, sourceUID);
        // The share check is skipped when source and target are the same repository, so sourceUID
        // must not be null here. Otherwise the element must already be in the source repository,
        // either through a reference created earlier in this same transaction or through a stored
        // reference. For example, if rt first creates (E, X, A) and then shares E from A to B, the
        // filter (E, null, A) matches the pending reference even though nothing is committed yet.
        if (!sourceUID.equals(targetUID) && !rt.getCreatedRepositoryElementReferences().contains(filterRER) && !contains(reUID, null, sourceUID)) {
            throw new UnsupportedShareException(new StringBuffer().append("Repository ").append(sourceUID).append(" does not contain repository element ").append(reUID)
                    .toString());
        }

        result = createRepositoryElementReferenceInstance(rt, reUID, sourceUID, targetUID);
        return result;
    }

    /*
     * Create a bare instance of a RER without the share check, for XML
     * importers.
     */
    synchronized RepositoryElementReference createRepositoryElementReference(RepositoryTransaction rt, XMLRepositoryImporter importer, String reUID, String sourceUID,
            String targetUID) throws CannotCreateRepositoryElementReferenceException {
        return createRepositoryElementReferenceInstance(rt, reUID, sourceUID, targetUID);
    }

    /*
     * Create a bare instance of a RER.
     */
    private synchronized RepositoryElementReference createRepositoryElementReferenceInstance(RepositoryTransaction rt, String reUID, String sourceUID, String targetUID) {
        RepositoryElementReference result = new RepositoryElementReference(reUID, sourceUID, targetUID);
        rt.create(result);
        return result;
    }

    /**
     * Save many new repository element references and invalidate the affected
     * index cache entries.
     * 
     * @param rers
     *            Collection of repository element references
     * @throws CannotCreateRepositoryElementReferenceException
     *             cannot create reference
     */
    void createRepositoryElementReferences(Collection rers) throws CannotCreateRepositoryElementReferenceException {
        // The database write comes first. Only the keys touched by these references are then
        // invalidated in each index; the sets collapse duplicates. If invalidation fails it is
        // only logged, and the indexes can serve the old lists until those entries are invalidated
        // again or expire.
        getDBManager().createRepositoryElementReferences(rers);

        Collection repositoryElementUIDs = new HashSet();
        Collection sourceUIDs = new HashSet();
        Collection targetUIDs = new HashSet();

        Iterator iterator = rers.iterator();
        while (iterator.hasNext()) {
            RepositoryElementReference rer = (RepositoryElementReference) iterator.next();
            repositoryElementUIDs.add(rer.getRepositoryElementUID());
            sourceUIDs.add(rer.getSourceUID());
            targetUIDs.add(rer.getTargetUID());
        }

        try {
            this.repositoryElementIndex.invalidateAll(repositoryElementUIDs);
            this.sourceRepositoryIndex.invalidateAll(sourceUIDs);
            this.targetRepositoryIndex.invalidateAll(targetUIDs);
        } catch (CacheException ex) {
            LOG.debug("[Repository] [Cache] Cannot invalidate RER caches", ex);
        }
    }

    /**
     * Remove the object from the target repository's categories. If the object
     * is still contained in the repository, nothing is removed.
     * 
     * @param rer
     *            RepositoryElementReference to decategorize
     * @throws CategoryException
     *             category error
     * @throws UIDException
     *             UID error
     */
    void decategorizeRepositoryElementReference(RepositoryElementReference rer) throws CategoryException, UIDException {
        // Categories are cleaned only when the target no longer contains the item, since another
        // reference may still place it there.
        Repository target = rer.getTarget();
        RepositoryElement item = rer.getRepositoryElement();
        if (!target.contains(item)) {
            decategorizeRepositoryElement(item.getUID(), item.getUIDType(), target.getCategoryPrefix());
        }
    }

    /*
     * Removes the item from every category below categoryURL that holds it.
     */
    private void decategorizeRepositoryElement(String uid, String uidType, String categoryURL) throws CategoryException {
        CategorySearch search = new CategorySearch();
        search.setUids(new String[] { uid });
        search.setRecursive(true);
        search.setStartingFrom(CategoryManager.getInstance().createCategoryFromURL(categoryURL));

        Iterator iterator = CategoryManager.getInstance().getCategories(search).iterator();
        while (iterator.hasNext()) {
            Category category = (Category) iterator.next();
            try {
                category.remove(uid, uidType);
                category.save();
            } catch (CategoryException ex) {
                LOG.error(new StringBuffer().append("RepositoryManager cannot de-categorize item \"").append(uid).append("\" from category ")
                        .append(category.getUrl()).toString(), ex);
            }
        }
    }

    /**
     * Delete many repositories, including their cache entries, UIDRegistry
     * registrations and category trees.
     * 
     * @param repositories
     *            collection of repositories
     * @throws CannotDeleteRepositoryException
     *             cannot delete repository
     */
    void deleteRepositories(Collection repositories) throws CannotDeleteRepositoryException {
        // The rows are deleted first. For each repository, cache invalidation, deregistration and
        // category-tree deletion are each attempted, and a failure in one does not stop the rest.
        getDBManager().deleteRepositories(repositories);

        Iterator iterator = repositories.iterator();
        while (iterator.hasNext()) {
            Repository repository = (Repository) iterator.next();
            try {
                this.repositoryCache.invalidate(repository.getUID());
            } catch (CacheException ex) {
                LOG.debug(new StringBuffer().append("[Repository] [Cache] Cannot invalidate repository \"").append(repository.getUID()).append("\" from cache").toString(), ex);
            }

            try {
                UIDRegistry.getInstance().deregisterUID(repository);
            } catch (UIDException ex1) {
            }

            /* Destroy the categories for this repository */

            try {
                CategoryManager.getInstance().createCategoryFromURL(repository.getCategoryPrefix()).delete();
            } catch (CategoryException ex) {
                LOG.debug("[Repository] [Delete] Unable to delete categories in repository, repository was deleted anyway", ex);
            }

        }
    }

    /**
     * Delete many repository element references from the DBManager and
     * invalidate the affected index cache entries.
     * 
     * @param rers
     *            collection of repository element references
     * @throws CannotDeleteRepositoryElementReferenceException
     *             cannot delete repository element reference
     */
    void deleteRepositoryElementReferences(Collection rers) throws CannotDeleteRepositoryElementReferenceException {
        // This follows the same order as creation: delete the rows, then invalidate the element,
        // source and target entries touched.
        getDBManager().deleteRepositoryElementReferences(rers);

        Collection reSet = new HashSet();
        Collection sourceSet = new HashSet();
        Collection targetSet = new HashSet();

        Iterator iterator = rers.iterator();
        while (iterator.hasNext()) {

            RepositoryElementReference rer = (RepositoryElementReference) iterator.next();
            reSet.add(rer.getRepositoryElementUID());
            sourceSet.add(rer.getSourceUID());
            targetSet.add(rer.getTargetUID());
        }

        try {
            this.repositoryElementIndex.invalidateAll(reSet);
            this.sourceRepositoryIndex.invalidateAll(sourceSet);
            this.targetRepositoryIndex.invalidateAll(targetSet);

        } catch (CacheException ex2) {
            LOG.debug("[Repository] [Cache] Cannot invalidate RER caches", ex2);
        }
    }

    /**
     * An unknown UID is ignored without error. A known repository is deleted in its own committed
     * transaction, and a RepositoryException is rethrown as UIDException.
     */
    public void deleteObjectFromUID(String uid) throws UIDException {
        Repository repository = null;
        try {
            repository = (Repository) getObjectFromUID(uid);
        } catch (UIDException ex1) {
        }

        if (repository != null) {
            try {
                RepositoryTransaction transaction = RepositoryManager.getInstance().createRepositoryTransaction();
                transaction.delete(repository);
                transaction.commit();
            } catch (RepositoryException ex) {
                throw new UIDException(ex);
            }
        }
    }

    /**
     * Loads a Repository from its UID.
     * 
     * @param uid
     *            uid of the Repository
     * @return the Repository
     * @throws UIDException
     *             if no Repository with requested UID is found
     */
    public synchronized UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
        UniquelyIdentifiable result = getRepository(uid);

        if (result == null) {
            throw new UIDNotFoundException(uid);
        }

        return result;
    }

    /**
     * This returns null when the cache has no entry or fails. Callers must handle null.
     */
    Repository getRepository(String uid) {
        Repository result = null;

        try {
            result = (Repository) this.repositoryCache.get(uid);
        } catch (CacheException ex) {
            LOG.debug(new StringBuffer().append("[Repository] [Cache] Cache failure for UID ").append(uid).toString(), ex);
        }

        return result;
    }

    /**
     * This manager resolves only the "Repositories" UID type.
     */
    public Collection getSupportedUIDTypes() {
        return Collections.singleton("Repositories");
    }

    /**
     * Gets all RERs for the repository element.
     * 
     * @param re
     *            repository element
     * @return all repository element references
     */
    public Collection getAllRepositoryElementReferences(RepositoryElement re) {
        Collection result = Collections.EMPTY_LIST;

        if (re != null) {
            result = getAllRepositoryElementReferences(re.getUID());
        }

        return result;
    }

    /**
     * The result is a read-only view of the cached collection. It is not a copy. A missing entry
     * or a cache failure yields an empty list.
     */
    public Collection getAllRepositoryElementReferences(String reUID) {
        Collection result = null;
        try {
            result = (Collection) this.repositoryElementIndex.get(reUID);
        } catch (CacheException ex) {
            LOG.debug(new StringBuffer().append("[Repository] [Cache] Cache failure for reUID ").append(reUID).toString(), ex);
        }

        if (result != null) {
            result = Collections.unmodifiableCollection(result);
        } else {
            result = Collections.EMPTY_LIST;
        }

        return result;
    }

    /**
     * Gets all inbound RERs for the repository.
     * 
     * @param repositoryUID
     *            uid of the repository
     * @return all inbound repository element references
     * @throws CannotLoadRepositoryElementReferenceException
     *             cannot load reference
     */
    Collection getInboundSharedElements(String repositoryUID) throws CannotLoadRepositoryElementReferenceException {
        // The target index lists every reference into the repository. A miss gives an empty list,
        // and a hit gives a read-only view.
        Collection result = null;
        try {
            result = (Collection) this.targetRepositoryIndex.get(repositoryUID);
        } catch (CacheException ex) {
            LOG.debug(new StringBuffer().append("[Repository] [Cache] Cache failure for target repositoryUID ").append(repositoryUID).toString(), ex);
        }

        if (result == null) {
            result = Collections.EMPTY_LIST;
        } else {
            result = Collections.unmodifiableCollection(result);
        }

        return result;
    }

    /**
     * Get the inbound RERs for this particular repository element.
     * 
     * @param reUID
     *            uid of the repository element
     * @param repositoryUID
     *            uid of the repository
     * @return Collection of inbound RERs 
     * @throws CannotLoadRepositoryElementReferenceException
     *             cannot load reference
     */
    Collection getInboundSharedElements(String reUID, String repositoryUID) throws CannotLoadRepositoryElementReferenceException {
        
        // The result contains only references whose equality with a criterium of (reUID, null,
        // repositoryUID) holds. A cache miss or failure gives an empty collection.
        Collection result = new LinkedList();

        try {
            Collection rers = (Collection) this.targetRepositoryIndex.get(repositoryUID);
            if (rers != null) {
                RepositoryElementReference criterium = new RepositoryElementReference(reUID, null, repositoryUID);
                Iterator iterator = rers.iterator();
                while (iterator.hasNext()) {
                    RepositoryElementReference rer = (RepositoryElementReference) iterator.next();
                    if (criterium.equals(rer)) {
                        result.add(rer);
                    }
                }
            }
        } catch (CacheException ex) {
            LOG.debug(
                    new StringBuffer().append("[Repository] [Cache] Cache failure for reUID=\"").append(reUID).append("\" and target repositoryUID=\"").append(repositoryUID)
                            .append("\"").toString(),
                    ex);
        }

        result = Collections.unmodifiableCollection(result);
        return result;
    }

    /**
     * Gets all outbound RERs for the repository.
     * 
     * @param repositoryUID
     *            uid of the repository
     * @return all outbound repository element references
     * @throws CannotLoadRepositoryElementReferenceException
     *             cannot load reference
     */
    Collection getOutboundSharedElements(String repositoryUID) throws CannotLoadRepositoryElementReferenceException {
        // The source index lists every reference out of the repository. A miss gives an empty
        // list, and a hit gives a read-only view.
        Collection result = null;
        try {
            result = (Collection) this.sourceRepositoryIndex.get(repositoryUID);
        } catch (CacheException ex) {
            LOG.debug(new StringBuffer().append("[Repository] [Cache] Cache failure for source repositoryUID ").append(repositoryUID).toString(), ex);
        }

        if (result == null) {
            result = Collections.EMPTY_LIST;
        } else {
            result = Collections.unmodifiableCollection(result);
        }

        return result;
    }

    /**
     * Get all the outbound RERs for this particular repository element.
     * 
     * @param reUID
     *            uid of the repository element
     * @param repositoryUID
     *            uid of the repository
     * @return collection of outbound repository element references
     * @throws CannotLoadRepositoryElementReferenceException
     *             cannot load reference
     */
    Collection getOutboundSharedElements(String reUID, String repositoryUID) throws CannotLoadRepositoryElementReferenceException {

        // This mirrors the inbound case, filtering the source index with the criterium (reUID,
        // repositoryUID, null).
        Collection result = new LinkedList();

        try {
            Collection rers = (Collection) this.sourceRepositoryIndex.get(repositoryUID);
            if (rers != null) {
                RepositoryElementReference criterium = new RepositoryElementReference(reUID, repositoryUID, null);
                Iterator iterator = rers.iterator();
                while (iterator.hasNext()) {
                    RepositoryElementReference rer = (RepositoryElementReference) iterator.next();
                    if (criterium.equals(rer)) {
                        result.add(rer);
                    }
                }
            }
        } catch (CacheException ex2) {
            LOG.debug(
                    new StringBuffer().append("[Repository] [Cache] Cache failure for reUID=\"").append(reUID).append("\" and source repositoryUID=\"").append(repositoryUID)
                            .append("\"").toString(),
                    ex2);
        }

        result = Collections.unmodifiableCollection(result);
        return result;
    }

    /*
     * Nothing to do.
     */
    public void uidRegistered(UIDRegistrationEvent evt) {
    }

    /**
     * When objects backing uids are deleted, we clean up any existing
     * references.
     */
    public void uidDeregistered(UIDRegistrationEvent evt) {

        try {
            Collection rers = (Collection) this.repositoryElementIndex.get(evt.getUID());

            /*
             * Only clean up when the deregistration originated on this
             * installation.
             */
            if (rers != null && evt.getSource().equals(Installation.getInstanceGUID())) {
                try {
                    // The cached collection itself is passed on. Deleting the rows also
                    // invalidates this element's index entry.
                    RepositoryManager.getInstance().deleteRepositoryElementReferences(rers);
                } catch (CannotDeleteRepositoryElementReferenceException ex) {
                    LOG.error(new StringBuffer().append("RepositoryManager cannot mass delete repository element references for \"").append(evt.getUID()).append("\".")
                            .toString(), ex);
                }

                // This runs even when the delete above failed. It starts from the fixed category
                // URL rather than from one repository's prefix.
                try {
                    decategorizeRepositoryElement(evt.getUID(), evt.getUIDType(), "epicategory://com/ixrotia/repository");
                } catch (CategoryException ex) {
                    LOG.error(new StringBuffer().append("RepositoryManager cannot de-categorize item \"").append(evt.getUID()).append("\".").toString(), ex);
                }
            }
        } catch (CacheException ex3) {
            LOG.debug(new StringBuffer().append("[Repository] [Cache] Cache failure for reUID ").append(evt.getUID()).toString(), ex3);
        }
    }

    /**
     * Invalidates the cached repository when one of its properties changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {

        // The event source must be a Repository, otherwise the cast fails. Only the changed
        // repository's cache entry is dropped.
        String uid = ((Repository) evt.getSource()).getUID();
        try {
            this.repositoryCache.invalidate(uid);
        } catch (CacheException ex) {
            LOG.debug(new StringBuffer().append("[Repository] [Cache] Cannot invalidate repository \"").append(uid).append("\" from cache").toString(), ex);
        }
    }
}
