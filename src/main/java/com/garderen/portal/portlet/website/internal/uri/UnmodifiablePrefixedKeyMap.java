package com.garderen.portal.portlet.website.internal.uri;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is an unmodifiable view of a prefixed key map.  A dummy prefix value
 * should be used for nonprefixed entries
 *
 */
class UnmodifiablePrefixedKeyMap implements Map 
{

	/**
	 * All entries with a given prefix
	 */
	final static int POSITIVE_FILTERING  = 0;

	/**
	 * All entries without a given prefix
	 */
	final static int NEGATIVE_FILTERING = 1;

	/**
	 * The underlying map with encoded keys
	 */
	private final Map wrappedMap;

	/**
	 * The prefix value on which this map is based
	 */
	private final String keyPrefix;

	/**
	 * The filter type to use for this map
	 */
	private final int filterType;

	/**
	 * Cached values for the good keys
	 */
	private Map cachedGoodValues;

	/**
	 * Standard constructor.  This object is an unmodifiable
	 * view of the map provided.
	 *
	 * @param  mapToDecorate  The map to decorate
	 *
	 * @param  keyPrefix      The prefix to search on and block from view
	 */
	UnmodifiablePrefixedKeyMap(Map mapToDecorate, String keyPrefix)
	{
		// Defaults to positive filtering, showing only prefixed entries with the prefix removed.
		wrappedMap = mapToDecorate;
		this.keyPrefix = keyPrefix;
		this.filterType = POSITIVE_FILTERING;
	}

	/**
	 * Standard constructor.  This object is an unmodifiable
	 * view of the map provided.
	 *
	 * @param mapToDecorate The map to protect
     *
	 * @param keyPrefix      The prefix to look for and filter
	 *
	 * @param filterType     Whether to block positive or negative matches
	 */

	UnmodifiablePrefixedKeyMap(Map mapToDecorate, String keyPrefix, int filterType)
	{
		// filterType is expected to be POSITIVE_FILTERING or NEGATIVE_FILTERING. The wrapped map
		// is held by reference, not copied.
		this.wrappedMap = mapToDecorate;
		this.keyPrefix = keyPrefix;
		this.filterType = filterType;
	}
 
	/**
	 * Returns the number of possible usable keys in the map
	 *
	 * @return The number of usable keys in the map
	 */
	public int size()
	{
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.size();
	}

	/**
	 * Determines if the map is empty
	 *
	 * @return true if the map is empty, otherwise false
	 */
	public boolean isEmpty()
	{
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.isEmpty();
	}

	/**
	 * Determines if the map contains the provided key
	 *
	 * @param key The key to look for in the map
     *
	 * @return True, if the key is in the map, otherwise false
	 *
	 * @exception NullPointerException The provided key was null
     */
	public boolean containsKey(Object key)
	{
		Object encodedKey;

		if (key == null)
			throw new NullPointerException("Key cannot be null");
 		
		// Only positive filtering exposes keys with the prefix removed, so only it adds the prefix
		// back. With prefix "p_", key "a" is looked up as "p_a". In this mode a non-String key
		// throws ClassCastException.
		if (filterType == POSITIVE_FILTERING)
		{
			encodedKey = encode((String)key);
		}
		else
		{
			if (key instanceof String && ((String)key).startsWith(keyPrefix))
				return false;
			encodedKey = key;
		}
		
		return wrappedMap.containsKey(encodedKey);
	}

	/**
	 * Determines if any key in the map refers to the given value
	 *
	 * @param value The value to look for in the map
	 *
	 * @return True if a key in the map refers to the provided value.
	 */
	public boolean containsValue(Object value)
	{
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.containsValue(value);
	}

	/**
	 * Retrieves the value referenced to by the provided key
	 * 
	 * @param key The key to look for in the map
	 *
	 * @return The value associated with the provided key
	 *
	 * @exception NullPointerException The provided key was null
	 */
	public Object get(Object key)
	{
		Object encodedKey;

		if (key == null)
			throw new NullPointerException("Key cannot be null");
		
		// Same key translation as containsKey. A missing key returns null rather than throwing.
		if (filterType == POSITIVE_FILTERING)
		{
			encodedKey = encode((String)key);
		}
		else
		{
			if (key instanceof String && ((String)key).startsWith(keyPrefix))
				return null;
			encodedKey = key;
		}
		
		return wrappedMap.get(encodedKey);
	}

	/**
	 * This implementation throws an UnsupportedOperationException.
	 *
	 * @param key ignored
	 *
	 * @param value ignored
	 *
	 * @return Not returned an UnsupportedOperationException is thrown
     *
	 * @exception java.lang.UnsupportedOperationException   always thrown
	 */
	public Object put(Object key, Object value)
	{
		// Writes are refused so the view cannot change the wrapped map.
		throw new UnsupportedOperationException("Map cannot be modified");
	}

	/**
	 * This implementation throws an UnsupportedOperationException.
	 *
	 * @param key ignored
	 *
	 * @return Not returned an UnsupportedOperationException is thrown
     *
	 * @exception java.lang.UnsupportedOperationException   always thrown
	 */
	public Object remove(Object key)
	{
		throw new UnsupportedOperationException("Map cannot be modified");
	}

	/**
	 * This implementation throws an UnsupportedOperationException.
	 *
	 * @param map ignored
	 *
	 * @exception java.lang.UnsupportedOperationException   always thrown
	 */
	public void putAll(Map map)
	{
		throw new UnsupportedOperationException("Map cannot be modified");
	}

	/**
	 * This implementation throws an UnsupportedOperationException.
	 *
	 * @exception java.lang.UnsupportedOperationException   always thrown
	 */
	public void clear()
	{
		throw new UnsupportedOperationException("Map cannot be modified");
    }

	/**
	 * Returns a set view of the keys in the map
	 *
	 * @return A set of the keys in the map
	 */
	public Set keySet()
	{
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.keySet();
	}


	/**
	 * Returns a collection view of the values in the map
     *
	 * @return A collection view of the values in the map
	 */
	public Collection values()
	{
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.values();
    }
	

	/** 
	 * Returns the entry set for this map
     *
	 * @return The entry set for this map
	 */
	public Set entrySet()
	{
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.entrySet();
	}

	
	/**
	 * Determines if two maps are equivalent
     *
	 * @return True if two maps are equivalent, otherwise false
	 */
	public boolean equals(Object objectToTest)
	{
		// Delegates to the filtered entries, so this view equals any Map with the same decoded
		// entries.
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.equals(objectToTest);
	}

		
	/**
	 *  Returns the hash code value for this map
	 *
	 * @return A hash code for this map
	 */
	public int hashCode()
	{
		Map goodValuesMap = getGoodValueMap();
		return goodValuesMap.hashCode();
	}

	
	/**
	 * Retrieves the good value map for this object.
	 *
	 * @return The good value map
	 */
	private Map getGoodValueMap()
	{
		// Built on first use and never rebuilt, so size, keySet, values, entrySet, equals and
		// hashCode reflect the wrapped map as it was then. get and containsKey read the wrapped
		// map directly and see later changes.
		if (cachedGoodValues == null)
			buildGoodValueMap();
		return cachedGoodValues;
	}


	/**
	 * Builds out the set of usable object attributes
	 */
	private void buildGoodValueMap()
	{
		cachedGoodValues = new HashMap();
		Iterator rawEntrySetIterator = wrappedMap.entrySet().iterator();

		while (rawEntrySetIterator.hasNext())
		{	
			Map.Entry nextRawEntry = (Map.Entry)rawEntrySetIterator.next();
			String rawEntryKey = (String)nextRawEntry.getKey();
			
		    // Every key in the wrapped map must be a non-null String, or the cast or startsWith
		    // throws. With prefix "p_" and entries {"p_a"=1, "b"=2}, positive filtering yields
		    // {"a"=1} and negative filtering yields {"b"=2}. A filter type other than these two
		    // leaves the view empty.
		    if (rawEntryKey.startsWith(keyPrefix) && (filterType == POSITIVE_FILTERING))
			{
				cachedGoodValues.put(decode(rawEntryKey), nextRawEntry.getValue());
			}
			else
			{
				if (!rawEntryKey.startsWith(keyPrefix) && (filterType == NEGATIVE_FILTERING))
				{
					cachedGoodValues.put(rawEntryKey, nextRawEntry.getValue());
				}
			}
		}
	}

	/**
	 * Encodes a key into the underlying format.  Currently adds the prefix.
	 *
	 * @param rawKey The raw (decoded) form of the key
     *
	 * @return The key in the encoded format
	 */
	private String encode(String rawKey) 
	{
		// Inverse of decode: "a" becomes "p_a".
		return new StringBuffer().append(keyPrefix).append(rawKey).toString();
	}

	/**
	 * Decodes an encoded key into the readable format.  Currently removes
	 * the key prefix.
	 * 
	 * @param encodedKey The key in encoded form
	 *
	 * @return The decoded form of the encoded key
	 */
	private String decode(String encodedKey)
	{
		// Only called on keys already known to start with the prefix, so removing its length
		// leaves the caller's key: "p_a" becomes "a".
		return encodedKey.substring(keyPrefix.length());
	}

}
