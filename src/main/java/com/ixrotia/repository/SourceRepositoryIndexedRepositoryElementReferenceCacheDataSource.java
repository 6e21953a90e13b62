package com.ixrotia.repository;

import com.garderen.portal.cache.CacheException;

import java.util.Collections;
import java.util.Map;

/**
 * This Cache DataSource is responsible for supplying all {@link RepositoryElementReference RepositoryElementReferences}
 * whose source {@link Repository} has the UID specified in the request.
 */
class SourceRepositoryIndexedRepositoryElementReferenceCacheDataSource
    extends RepositoryElementReferenceCacheDataSource {
    /**
     * Constructs a new instance of this Cache DataSource, which can load {@link RepositoryElementReference RepositoryElementReferences} on
     * behalf of the specified DBManager instance.
     *
     * @param dbManager The DBManager responsible for loading the original data.
     * @see #getDBManager
     */
    public SourceRepositoryIndexedRepositoryElementReferenceCacheDataSource(DBManager dbManager) {
        super(dbManager);
    }

    /**
     * Loads the {@link RepositoryElementReference RepositoryElementReferences}
     * whose source {@link Repository} UID is specified by the parameter <code>key</code>.
     * @param key The UID of the source {@link Repository}.
     * @param properties Properties for this DataSource defined with this
     * Cache.
     * @return The RepositoryElementReferences found for the source repository.
     */
    public Object load(Object key, Map properties) throws CacheException {
        // key must be non-null, since its string form is the source UID.
        Object result = Collections.EMPTY_SET;
        try {
            // Only the source column is restricted. The other two criteria are null, so they match
            // anything. A source with no references yields an empty read-only collection.
            result =
                    this.getDBManager().loadRERs(null, key.toString(), null);
        } catch (CannotLoadRepositoryElementReferenceException ex) {
            // A database failure surfaces to the cache as a CacheException that names the key.
            throw new CacheException("[Repository] [Cache] Cannot load RERs for source repository " +
                    key, ex);
        }
        return result;
    }
}
