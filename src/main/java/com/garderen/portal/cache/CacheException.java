package com.garderen.portal.cache;

/**
 * Checked exception of the cache regions: thrown by a CacheDataSource that fails to load, by
 * the strategies that reject an entry, and by the broadcaster of the cluster invalidations.
 */
public class CacheException extends Exception {

    public CacheException() {
        super();
    }

    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
