package com.garderen.portal.portlet.management.internal.implementation.cache;

import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheStrategyAdapter;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *    Suppose our cache keys are made up of two objects - a and b. Frequently
 * we want to invalidate all cache entries with a set value for a, or all cache
 * entries with a set value for b. It should be possible to write a method to
 * invalidate all keys for a == Vector(a_1,b_1),(b_2,a_1)... where we are
 * invalidating based on a only. Or invalidate all cached entries with a set
 * value for b - Vector(a_1,b_1),Vector(a_2,b_1)... in this case we invalidate
 * based on b.
 *	  Naively this implementation involves running along 'cachedKeys' and either
 * calling remove with a valid key pair or with all keys matching a(or b). This
 * is incredibly wastefull since we have already checked that no entries exists
 * for possible pairings using either a or b - there is no point in calling
 * remove. An alternative would be to cache a list of keys for a(or b), so no
 * cachedKey exists in this list we do not continue processing. This way if you
 * try to invalidate on a cacheKey that shares no elements with any of the
 * cached keys we do not have to check for a valid removal or not, we
 * immediately return.
 *	  There are two solutions to this latter case. One where we manage a list of
 * keys against which we consult before calling 'remove' and another where we
 * intercept the 'remove' command and do the wildcard calculation at that time.
 * The real invalidation process then becomes calling remove with pairs that can
 * be removed from the cache. There are some fundamental problems with this
 * solution.
 *	 	1) the remove command might look like a remove where (a,b) exist but in
 * reality you are using a wildcard to invalidation just ((*,b) or (a,*)). So
 * say you have key Vector(a,b) and a call to remove(Vector(x,b)) should result
 * in the removal of Vector(a,b). So removing Vector(x,b) might correspond to
 * numerous remove calls on the cache, or none depending on whether they exist.
 *		2) remove now needs an active cache object to perform the wildcard
 * calculations and so on. Things get added to the cache more consistently than
 * removed, requires and additional internal component to talk to the cache. For
 * some caches we don't want to continue growing the inheritance hierarchy when
 * the behavior can be accomplished through containership.
 * 		3) careless remove calls may look like "oops I made a remove call by
 * mistake but actually it's a remove with a wildcard. This then leads to the
 * removal/invalidation of too many cached elements.
 *		4) Orignal purpose of remove was to remove a single item that was put in
 * using the same exact key. If put and remove both take TwoElementCacheKey(s)
 * you might put a item in the cache using concrete keys then try to remove it
 * using a wildcard key which would not have the same effect.
 *	  Considering all of the above it makes sense to provide two apis for
 * invalidating groups of elements both managed by a
 * TwoElementWildcardInvalidationCacheStrategy.
 *		1) To invalidate one from a wildcard set call remove as normal with
 * constituted from exact values.
 *		2) To invalidate more than one entry, create a TwoElementCacheKey with
 * wildcarded elements and call 'invalidate'.
 *
 */

public final class
    TwoElementWildcardInvalidationCacheStrategy
    extends
        CacheStrategyAdapter
{
    /**
     * key1Wildcards maps each first element to the set of second elements added with it, and
     * key2Wildcards maps the reverse. onAdd and remove update both maps together, so each pair is
     * recorded in both.
     */
    private Map key1Wildcards;
    private Map key2Wildcards;
    public
    TwoElementWildcardInvalidationCacheStrategy()
    {
        super();
        this.key1Wildcards = new HashMap();
        this.key2Wildcards = new HashMap();
    }
    
    
    /**
     *	  Ensures the keys for put are valid TwoElementCacheKey(s), but throws an
     * IllegalArgumentException otherwise.
     *
     * @param key Object
     * @param value Object
     * @param properties Map
     */
    public void onPut(Object key,Object value,Map properties)
    {
        // Only a concrete pair passes. A null key, a key of another type, or a key with either
        // element null throws.
        if (key != null)
        {
            if (key instanceof TwoElementCacheKey)
            {
                TwoElementCacheKey tckey = (TwoElementCacheKey)key;
                Object key1 = tckey.getKey1();
                Object key2 = tckey.getKey2();
                if ((key1 == null) || (key2 == null))
                {
                    throw new IllegalArgumentException(
                        "TwoElementWildcardInvalidationCacheStrategy.put(key.key1 ==NULL || key.key2===NULL,properties)");
                }
            }
            else
            {
                throw new IllegalArgumentException(
                    "TwoElementWildcardInvalidationCacheStrategy.put(key!= TwoElementCacheKey,properties)");
            }
        }
        else
        {
            throw new NullPointerException(
                "TwoElementWildcardInvalidationCacheStrategy.put(key==NULL){}");
        }
    }
    /**
     * The key is cast without an instanceof check, so a key of another type throws
     * ClassCastException here. A null key is ignored. For example, adding (a,b) then (a,c) gives
     * key1Wildcards a->{b,c}, and key2Wildcards b->{a} and c->{a}.
     */
    synchronized public void onAdd(Object key,Object value,Map properties)
    {
        if (key != null)
        {
            TwoElementCacheKey tckey = (TwoElementCacheKey)key;
            Object key1 = tckey.getKey1();
            Object key2 = tckey.getKey2();
            Set wildcards = (Set)key1Wildcards.get(key1);
            if (wildcards == null)
            {
                wildcards = new HashSet();
            }
            wildcards.add(key2);
            key1Wildcards.put(key1, wildcards);
            wildcards = (Set)key2Wildcards.get(key2);
            if (wildcards == null)
            {
                wildcards = new HashSet();
            }
            wildcards.add(key1);
            key2Wildcards.put(key2, wildcards);
        }
    }
    /**
     * Null entries and entries that are not TwoElementCacheKey are skipped. A wildcard key in the
     * collection still reaches remove and throws IllegalArgumentException. A null collection
     * throws.
     */
    public void onRemoveAll(Collection keys)
    {
        if (keys != null)
        {
            Iterator keysToRemoveIT = keys.iterator();
            while (keysToRemoveIT.hasNext())
            {
                Object nextKeyToRemove = keysToRemoveIT.next();
                if ((nextKeyToRemove != null) &&
                    (nextKeyToRemove instanceof TwoElementCacheKey))
                {
                    remove((TwoElementCacheKey)nextKeyToRemove);
                }
            }
        }
        else
        {
            throw new NullPointerException(
                "TwoElementWildcardInvalidationCacheStrategy.removeAll(keys==NULL){}");
        }
    }
    /**
     * This drops the pair from both maps. It is synchronized on this, as are onAdd and
     * getWildcardsKeysForKey, so the two maps are never read or changed halfway through an update.
     */
    synchronized private void
        remove(
            TwoElementCacheKey key )
    {
        if (key != null)
        {
            Object key1 = key.getKey1();
            Object key2 = key.getKey2();
            if ((key1 != null) && (key2 != null))
            {
                modifyWildcardSet(key1, key1Wildcards, key2);
                modifyWildcardSet(key2, key2Wildcards, key1);
            }
            else
            {
                throw new IllegalArgumentException(
                    "TwoElementWildcardInvalidationCacheStrategy.remove(key.key1 ==NULL || key.key2===NULL)");
            }
        }
        else
        {
            throw new NullPointerException(
                "TwoElementWildcardInvalidationCacheStrategy.remove(key==NULL){}");
        }
    }
    
    /**
     *   This method is to be used only to handle removals for the cache, it is not allowed
     * to be called any other time and does not provide any synchronization, it is implicitly
     * assumed that this method is called under a system exclusive lock - a.k.a a thread runs
     * into this method it is guaranteed to have exclusive access until it completion of the method.
     *
     * @param key Object
     * @param keyBasedWildcards Map - the mapping takes a key and gives back a set
     * @param keyToRemove Object
     */
    private void
        modifyWildcardSet(
            Object key,
            Map keyBasedWildcards,
            Object keyToRemove )
    {
        // If a set becomes empty, it stays mapped under its key. Later lookups then return an
        // empty collection rather than finding no entry.
        if (key != null)
        {
            if (keyBasedWildcards != null)
            {
                if (keyToRemove != null)
                {
                    Set keySet = (Set)keyBasedWildcards.get(key);
                    if (keySet != null)
                    {
                        Iterator keysIT = keySet.iterator();
                        while (keysIT.hasNext())
                        {
                            Object nextKey = keysIT.next();
                            if ((nextKey != null) && (nextKey.equals(keyToRemove)))
                            {
                                // remove the key to remove
                                keysIT.remove();
                                // The iterator's remove avoids ConcurrentModificationException
                                // while walking the set. Putting the same set back leaves the
                                // mapping unchanged.
                                keyBasedWildcards.put(key,keySet);
                            }
                        }
                    }
                }
                else
                {
                    throw new NullPointerException(
                        "TwoElementWildcardInvalidationCacheStrategy.modifyWildcardSet(key,keyBasedWildcards,keyToRemove==NULL){}");
                }
            }
            else
            {
                throw new NullPointerException(
                    "TwoElementWildcardInvalidationCacheStrategy.modifyWildcardSet(key==NULL,keyBasedWildcards,keyToRemove){}");
            }
        }
        else
        {
            throw new NullPointerException(
                "TwoElementWildcardInvalidationCacheStrategy.modifyWildcardSet(key==NULL,keyBasedWildcards,keyToRemove){}");
        }
    }
    /**
     * Only a key with one null element removes anything. A concrete key passes without any removal
     * here. Removal goes to the store as concrete keys rebuilt from the maps.
     */
    public void onInvalidate(Object key)
    {
        if (key != null)
        {
            if (key instanceof TwoElementCacheKey)
            {
                TwoElementCacheKey tckey = (TwoElementCacheKey)key;
                Object key1 = tckey.getKey1();
                Object key2 = tckey.getKey2();
                if ((key1 == null) || (key2 == null))
                { // we are doing some wildcarding
                    if (key1 != null)
                    { // we know key1 so get all its wildcards
                        // For example, with key1Wildcards a->{b,c}, invalidating (a,*) removes
                        // (a,b) and (a,c).
                        getStore().removeAll(getWildcardKeysForKey1(key1));
                    }
                    else if (key2 != null)
                    { // we know key2 so get all its wildcards for invalidation
                        getStore().removeAll(getWildcardKeysForKey2(key2));
                    }
                }
            }
            else
            {
                throw new IllegalArgumentException(
                    "TwoElementWildcardInvalidationCacheStrategy.invalidate(key!= TwoElementCacheKey)");
            }
        }
        else
        {
            throw new NullPointerException(
                "TwoElementWildcardInvalidationCacheStrategy.invalidate(key==NULL){}");
        }
    }

    /**
     * This returns a new set of concrete keys whose first element is key. The set is empty when
     * key is unknown.
     */
    public Collection getWildcardKeysForKey1(Object key)
    {
        return getWildcardsKeysForKey(key, key1Wildcards, true);
    }

    /**
     * This returns a new set of concrete keys whose second element is key. The set is empty when
     * key is unknown.
     */
    public Collection getWildcardKeysForKey2(Object key)
    {
        return getWildcardsKeysForKey(key, key2Wildcards, false);
    }
    
    
    /**
     *    This is a side effect free method for retrieving wildcard keys. This returns actual
     * TwoElementCacheKeys.
     *
     * @param key Object
     * @param mapToConsult Map
     * @param isKey1 boolean
     * @return Collection
     */
    synchronized private Collection
        getWildcardsKeysForKey(
            Object key,
            Map mapToConsult,
            boolean isKey1 )
    {
        // A new set is built on every call, so changing the result does not touch the maps. isKey1
        // decides which side the looked-up key fills. For example, key b with isKey1 false and the
        // stored set {a} gives (a,b).
        Set wildcards = (Set)mapToConsult.get(key);
        Set completeKeys = new HashSet();
        if (wildcards != null)
        {
            Iterator wildcardsIT = wildcards.iterator();
            while (wildcardsIT.hasNext())
            {
                Object nextWildcard = wildcardsIT.next();
                if (nextWildcard != null)
                {
                    Object key1 = isKey1?key:nextWildcard;
                    Object key2 = isKey1?nextWildcard:key;
                    PortletAssertion.assertion((key1 != null) && (key2 != null),
                        "get(key,isKey1){key1==NULL || key2==NULL}");
                    TwoElementCacheKey completeKey = new TwoElementCacheKey(
                        key1,
                        key2);
                    completeKeys.add(completeKey);
                }
            }
        }
        return completeKeys;
    }
    
    /**
     * Only a non-null key of the wrong type is rejected. Null entries and wildcard keys pass here,
     * unlike onGet, and a null collection is accepted.
     */
    public void onGetAll(
        Collection keys,
        Map properties )
        throws
        CacheException
    {
        if (keys != null)
        {
            Iterator keysIT = keys.iterator();
            while (keysIT.hasNext())
            {
                Object nextKey = keysIT.next();
                if ((nextKey != null) && (!(nextKey instanceof TwoElementCacheKey)))
                {
                    throw new CacheException(
                        "All keys must be instances of TwoElementCacheKey. Instead key " +
                        nextKey +
                        " is an instanceof " +
                        nextKey.getClass());
                }
            }
        }
    }
    
    /**
     * A key of another type, or one with either element null, throws. A null key passes without an
     * exception.
     */
    public void onGet(
        Object key,
        Map properties )
        throws
        CacheException
    {
        if (key != null)
        {
            if (key instanceof TwoElementCacheKey)
            {
                TwoElementCacheKey tckey = (TwoElementCacheKey)key;
                Object key1 = tckey.getKey1();
                Object key2 = tckey.getKey2();
                if ((key1 == null) || (key2 == null))
                {
                    throw new CacheException(
                        "All calls to get must ensure that the key used is a TwoElementCacheKey with both elements set. The key used had the following elements. First element: " +
                        key1 +
                        " Second Element: " +
                        key2);
                }
            }
            else
            {
                throw new CacheException(
                    "All keys must be instances of TwoElementCacheKey. Instead key " +
                    key +
                    " is an instanceof " +
                    key.getClass());
            }
        }
    }
}
