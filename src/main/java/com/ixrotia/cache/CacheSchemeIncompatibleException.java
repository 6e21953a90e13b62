package com.ixrotia.cache;

/**
 * This class reflects an inability to store an object within the cluster vault (presumably because
 * the object could not be serialized)
 */
public class CacheSchemeIncompatibleException extends CacheException
{
    /**
     * Thrown by CacheItemHandle.put when a clustered scheme receives an object that is not
     * Serializable.
     */
    public CacheSchemeIncompatibleException()
    {
        super();
    }
    public CacheSchemeIncompatibleException(String s)
    {
        super(s);
    }
}
