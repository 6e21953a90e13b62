package com.ixrotia.common.internal;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map-like data structure that is indexed by three fields.  Values are not
 * limited to being at the endpoints of the index tree.
 */
public interface TripleMap
{
	void clear();
	
	/**
	 * Sizes, key sets, presence checks and gets are available at each depth of the key path.
	 */
	int size();
	int size(Object key1);
	int size(Object key1, Object key2);
  
  Set keySet();
	Set keySet(Object key1);
	Set keySet(Object key1, Object key2);
	
	boolean containsKey(Object key1);
	boolean containsKey(Object key1, Object key2);
	boolean containsKey(Object key1, Object key2, Object key3);
	
	boolean isEmpty();
	boolean isEmpty(Object key1);
	boolean isEmpty(Object key1, Object key2);
	
	/**
	 * Intermediate levels are created as needed.
	 */
	Object put(Object key1, Object key2, Object key3, Object val);
	
	/**
	 * Removing by one or two keys drops the whole subtree below them.
	 */
	DoubleMap remove(Object key1);
	Map remove(Object key1, Object key2);
	Object remove(Object key1, Object key2, Object key3);
	
	DoubleMap get(Object key1);
	Map get(Object key1, Object key2);
	Object get(Object key1, Object key2, Object key3);
	
	Collection values(Object key1, Object key2);
}
