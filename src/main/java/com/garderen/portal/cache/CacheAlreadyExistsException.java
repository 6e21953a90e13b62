package com.garderen.portal.cache;

/**
 * Thrown by CacheFactory.createCache when a cache of that name is already defined.
 */
public class CacheAlreadyExistsException extends CacheException {

    public CacheAlreadyExistsException(String message) {
        super(message);
    }
}
