package com.ixrotia.repository;

import com.garderen.portal.cache.CacheException;

import java.util.Collections;
import java.util.Map;

/**
 * This Cache DataSource is responsible for supplying all {@link RepositoryElementReference RepositoryElementReferences}
 * which reference the {@link Repository Repository} whose UID is specified in the request.
 */
class TargetRepositoryIndexedRepositoryElementReferenceCacheDataSource
    extends RepositoryElementReferenceCacheDataSource {
    /**
     * Constructs a new instance of this Cache DataSource, which can load {@link RepositoryElementReference RepositoryElementReferences} on behalf
     * of the specified DBManager instance.
     *
     * @param dbManager The DBManager responsible for loading the original data.
     */
    public TargetRepositoryIndexedRepositoryElementReferenceCacheDataSource(DBManager dbManager) {
        super(dbManager);
    }

    /**
     * Loads the {@link RepositoryElementReference RepositoryElementReferences}
     * whose target {@link Repository} UID is specified by the parameter <code>key</code>.
     * @param key The UID of the target {@link Repository}.
     * @param properties Properties for this DataSource defined with this
     * Cache.
     * @return The RepositoryElementReferences found for the target repository.
     */
    public Object load(Object key, Map properties) throws CacheException {
        // key must be non-null, since its string form is the target UID.
        Object result = Collections.EMPTY_SET;
        try {
            // Only the target column is restricted. The other two criteria are null, so they match
            // anything. A target with no references yields an empty read-only collection.
            result =
                    this.getDBManager().loadRERs(null, null, key.toString());
        } catch (CannotLoadRepositoryElementReferenceException ex) {
            // A database failure surfaces to the cache as a CacheException that names the key.
            throw new CacheException("[Repository] [Cache] Cannot load RERs for target repository " +
                    key, ex);
        }
        return result;
    }
}
