package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * OrderedHashMap is a java.util.HashMap subclass that also keeps its keys
 * in insertion order. Serialization is inherited from HashMap.
 */
public class OrderedHashMap extends HashMap implements Serializable {

	private static final LogWrapper LOG = new LogWrapper(OrderedHashMap.class, "com.ixrotia.common");
	
	/**
	 * Holds each map key once, in first-insertion order. Putting an existing key again keeps its
	 * place.
	 */
	List orderedKeyList = new ArrayList();

	static final long	serialVersionUID = -857899366L;

	public OrderedHashMap() {
		super();
	}

	public OrderedHashMap(int initCapacity) {
		super(initCapacity);
	}

	public OrderedHashMap(int initCapacity, float loadFactor) {
		super(initCapacity, loadFactor);
	}
	

	public Object put(Object key, Object value) {
		// Checked before super.put so that replacing a value does not list the key twice.
		if (!containsKey(key)) {
			orderedKeyList.add(key);
		}
		return super.put(key, value);
	}

	public void putAll(Map m) {
		Iterator eachKey = (m instanceof OrderedHashMap) ? ((OrderedHashMap) m).orderedKeys().iterator() : m.keySet().iterator();
		while (eachKey.hasNext()) {
			Object key = eachKey.next();
			put(key, m.get(key));
		}
	}
	
	/**
	 * It is not sufficient to simply return super.keySet() in this method,
	 * which returns a list ordered by some hashcode; this method
	 * returns a list ordered by input order.
	 */
	public List orderedKeys() {
		// Returns the live list; changing it puts the order out of step with the map.
		return orderedKeyList;
	}
	
	
	/**
	 * A new list of values in key order; changing it does not change the map.
	 */
	public Collection values() {
		List returnList = new ArrayList();
		Iterator eachKey = orderedKeyList.iterator();
		while(eachKey.hasNext()) {
			returnList.add(super.get(eachKey.next()));	
		}
		return returnList;
	}	
	
	/**
	 * Unsupported, as super.keySet() would not reflect input order;
	 * use orderedKeys() instead.
	 */
	public Set keySet() {
		throw new UnsupportedOperationException("this operation is not supported on an OrderedHashMap");
	}	
	
	
	public Set entrySet() {
		throw new UnsupportedOperationException("this operation is not supported on an OrderedHashMap");
	}
	

	public Object remove(Object removeObj) {
		// Only the first equal key is removed from the list, which is enough while each key is
		// listed once.
		orderedKeyList.remove(removeObj);
		return super.remove(removeObj);
	}

	public void clear() {
		orderedKeyList.clear();
		super.clear();
	}

}
