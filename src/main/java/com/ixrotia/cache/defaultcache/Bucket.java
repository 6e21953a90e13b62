/*
 * Holds two lists of cache item handles for one expiration time: those due to expire and those due
 * to be passivated at that time. Handles are appended in arrival order and read back through plain
 * iterators, with no check for duplicates.
 */
package com.ixrotia.cache.defaultcache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class Bucket
{
    private List expirationSet = new ArrayList();
    private List passivationSet = new ArrayList();

    private long expirationTime;

    Bucket(long expirationTime)
    {
        this.expirationTime = expirationTime;
    }

    public long getExpirationTime()
    {
        return expirationTime;
    }

    public void addItemForExpiration(CacheItemHandle item)
    {
        expirationSet.add(item);
    }

    public void addItemForPassivation(CacheItemHandle item)
    {
        passivationSet.add(item);
    }

    public Iterator getItemsForExpiration()
    {
        return expirationSet.iterator();
    }

    public Iterator getItemsForPassivation()
    {
        return passivationSet.iterator();
    }
}
