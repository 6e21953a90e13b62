package com.ixrotia.common.internal;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Two-level map: key1 selects a group, and key2 selects a value within that group.
 */
public interface DoubleMap {
    /**
     * This is a two level map which is basically a hashmap of hashmaps.  It has a map
     * similar to the interface below.
     */

    // operations

    public void clear();

    // queries

    public int size();
    /**
     * Number of key2 entries stored under key1.
     */
    public int size(Object key1);
    
    public abstract Set keySet();
    
    public Set keySet(Object key1);

    public boolean containsKey(Object key1);
    public boolean containsKey(Object key1, Object key2);

    public boolean isEmpty();
    public boolean isEmpty(Object key1);

    // data handling

    public Object put(Object key1, Object key2, Object val);
    public Object remove(Object key1, Object key2);
    /**
     * Removes the whole group stored under key1 and returns it.
     */
    public Map remove(Object key1);

    public Map get(Object key1);
    public Object get(Object key1, Object key2);

    public Collection values(Object key1);
}
