/*
 * Stores values under three keys by mapping each first key to a DoubleMap that holds the second
 * and third levels. Nearly every method looks up the inner map for key1 and delegates to it. When
 * key1 is absent, size returns 0, isEmpty returns true and containsKey returns false, while get,
 * keySet, remove and values return null. Only put creates inner maps, always as DoubleHashMap, and
 * it holds the lock on data while doing so.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TripleHashMap implements TripleMap, Serializable
{

	private static final LogWrapper LOG = new LogWrapper(TripleHashMap.class, "com.ixrotia.common.internal");

	static final long serialVersionUID = 1L;

	/**
	 * The synchronized wrapper makes each single call on data atomic, but a lookup followed by a
	 * delegate call is two separate steps.
	 */
	private Map data = Collections.synchronizedMap(new HashMap());

	public TripleHashMap()
	{
		super();
	}

	public void clear()
	{
		data.clear();
	}

	public int size()
	{
		return data.size();
	}

	public int size(Object key1)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return 0;
		}
		else
		{
			return doubleMap.size();
		}
	}

	public int size(Object key1, Object key2)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return 0;
		}
		else
		{
			return doubleMap.size(key2);
		}
	}

	/**
	 * Returns the first-level keys as a view backed by data, so later puts and removes show
	 * through it.
	 */
	public Set keySet()
	{
	  return data.keySet();
	}

	public Set keySet(Object key1)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return null;
		}
		else
		{
			return doubleMap.keySet();
		}
	}

	public Set keySet(Object key1, Object key2)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return null;
		}
		else
		{
			return doubleMap.keySet(key2);
		}
	}

	public boolean containsKey(Object key1)
	{
		return data.containsKey(key1);
	}

	public boolean containsKey(Object key1, Object key2)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return false;
		}
		else
		{
			return doubleMap.containsKey(key2);
		}
	}

	public boolean containsKey(Object key1, Object key2, Object key3)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return false;
		}
		else
		{
			return doubleMap.containsKey(key2, key3);
		}
	}

	/**
	 * Counts only first-level entries, so a first key whose inner entries have all been removed
	 * through the three-key remove still makes this return false.
	 */
	public boolean isEmpty()
	{
		return data.isEmpty();
	}

	public boolean isEmpty(Object key1)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return true;
		}
		else
		{
			return doubleMap.isEmpty();
		}
	}

	public boolean isEmpty(Object key1, Object key2)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return true;
		}
		else
		{
			return doubleMap.isEmpty(key2);
		}
	}

	public Object put(Object key1, Object key2, Object key3, Object val)
	{
		// Holding the lock makes the get-then-create step atomic; two unlocked puts for a new key1
		// could each create an inner map, and the one stored second would replace the first and
		// lose its entry. Example: on an empty map, put("a","b","c",1) creates a DoubleHashMap,
		// stores 1 under b and c, and returns null; a second put("a","b","c",2) reaches that map
		// and returns whatever its put returns.
		synchronized (data)
		{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			doubleMap = new DoubleHashMap();
			// The inner entry is stored before the inner map is placed in data, so another thread
			// cannot find this new inner map while it is still empty.
			doubleMap.put(key2, key3, val);
			data.put(key1, doubleMap);
			return null;
		}
		else
		{
			return doubleMap.put(key2, key3, val);
		}
		}
	}

	/**
	 * Drops both lower levels for key1 at once and returns them, or null when key1 was absent.
	 */
	public DoubleMap remove(Object key1)
	{
		return (DoubleMap)data.remove(key1);
	}

	public Map remove(Object key1, Object key2)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return null;
		}
		else
		{
			return doubleMap.remove(key2);
		}
	}

	public Object remove(Object key1, Object key2, Object key3)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return null;
		}
		else
		{
			return doubleMap.remove(key2, key3);
		}
	}

	public DoubleMap get(Object key1)
	{
		return (DoubleMap)data.get(key1);
	}

	public Map get(Object key1, Object key2)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return null;
		}
		else
		{
			return doubleMap.get(key2);
		}
	}

	public Object get(Object key1, Object key2, Object key3)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return null;
		}
		else
		{
			return doubleMap.get(key2, key3);
		}
	}

	public Collection values(Object key1, Object key2)
	{
		DoubleMap doubleMap = (DoubleMap)data.get(key1);
		if (doubleMap == null)
		{
			return null;
		}
		else
		{
			return doubleMap.values(key2);
		}
	}
}
