package com.ixrotia.cache.defaultcache;

/**
 * Thrown when a cache item is used after reported expired.
 */
public class AlreadyExpiredException extends Exception
{
    /**
     * Thrown by CacheItemHandle.get and put once expire() has marked the handle.
     */
    public AlreadyExpiredException()
    {
    }

    public AlreadyExpiredException(String message)
    {
        super(message);
    }
}
