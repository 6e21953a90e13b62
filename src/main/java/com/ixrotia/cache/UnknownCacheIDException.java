package com.ixrotia.cache;

/**
 * Thrown when a cache ID is not known.
 */
public class UnknownCacheIDException extends CacheException
{
    /**
     * Carries no state of its own; any message goes to CacheException.
     */
    public UnknownCacheIDException()
    {
        super();
    }
    public UnknownCacheIDException(String s)
    {
        super(s);
    }
}
