package com.garderen.portal.cache;

/**
 * Thrown by CacheFactory.getCache when no cache of that name is defined.
 */
public class NoSuchCacheException extends CacheException {

    public NoSuchCacheException(String message) {
        super(message);
    }
}
