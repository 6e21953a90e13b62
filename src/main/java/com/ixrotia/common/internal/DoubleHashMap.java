/*
 * Stores values under two keys: a synchronized outer map links each first key to a plain HashMap
 * from second key to value. An inner map is created on the first put for its key1 and is not
 * removed when it empties. A key1 whose pairs were all removed therefore still counts in size()
 * and containsKey(key1), and isEmpty(key1) reports true. Single-key lookups return the inner map
 * or its key set or values directly, or null when key1 is absent.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DoubleHashMap implements DoubleMap, Serializable {

	private static final LogWrapper LOG = new LogWrapper(DoubleHashMap.class, "com.ixrotia.common.internal");

	static final long serialVersionUID = 8451920099735907455L;

	private Map data = Collections.synchronizedMap(new HashMap());

	public void clear() {
		data.clear();
	}

	/**
	 * Counts first keys, not stored pairs.
	 */
	public int size() {
		return data.size();
	}

	public int size(Object key1) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			return 0;
		} else {
			return map.size();
		}
	}

	public Set keySet() {
		return data.keySet();
	}

	public Set keySet(Object key1) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			return null;
		} else {
			return map.keySet();
		}
	}

	public boolean containsKey(Object key1) {
		return data.containsKey(key1);
	}

	public boolean containsKey(Object key1, Object key2) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			return false;
		} else {
			return map.containsKey(key2);
		}
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public boolean isEmpty(Object key1) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			return true;
		} else {
			return map.isEmpty();
		}
	}

	public Object put(Object key1, Object key2, Object val) {
		// Holding the outer map's lock makes check-and-create one step, so two puts for a new key1
		// cannot each install an inner map and lose a value.
		synchronized (data) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			map = new HashMap();
			map.put(key2, val);
			data.put(key1, map);
			return null;
		} else {
			return map.put(key2, val);
		}
		}
	}

	public Object remove(Object key1, Object key2) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			return null;
		} else {
			return map.remove(key2);
		}
	}

	/**
	 * Returns the removed inner map with all its pairs, or null if key1 was absent.
	 */
	public Map remove(Object key1) {
		return (Map) data.remove(key1);
	}

	public Map get(Object key1) {
		return (Map) data.get(key1);
	}

	public Object get(Object key1, Object key2) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			return null;
		} else {
			return map.get(key2);
		}
	}

	public Collection values(Object key1) {
		Map map = (Map) data.get(key1);
		if (map == null) {
			return null;
		} else {
			return map.values();
		}
	}

}
