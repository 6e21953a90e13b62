package com.ixrotia.services;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A HashMap-based sack of of service configuration properties.
 * 
 */
public class PropertySet implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap map;
	/**
	 * This is only a flag set by callers. put and remove never update it, even when a stored
	 * Property has an error reason.
	 */
	private boolean containsErrors;

	/**
	 * Default constructor.
	 */
	public PropertySet() {
		map = new HashMap();
		containsErrors = false;
	}

	/**
	 * Removes the configuration property with the given key.
	 * 
	 * @param key The key of the configuration property to remove.
	 * @return Returns the configuration property instance that was removed.
	 * @see java.util.HashMap.remove(Object)
	 */
	public Property remove(String key) {
		return (Property) map.remove(key);
	}

	/**
	 * Adds the configuration property to this set of properties.
	 * 
	 * @param prop The configuration property instance to add.
	 * @return Returns the configuration property previously stored under the same key, if any.
	 * @see java.util.HashMap.put(Object, Object)
	 */
	public Property put(Property prop) {
		// The property is stored under prop.getKey(), so a null prop throws NullPointerException.
		// A second property with the same key replaces the first, and the first is returned.
		return (Property) map.put(prop.getKey(), prop);
	}

	/**
	 * Gets the property with the given key from this set of configuration properties.
	 * 
	 * @param key The key of the configuration property to return.
	 * @return Returns the configuration property with the given key.
	 * @see java.util.HashMap.get(Object)
	 */
	public Property get(String key) {
		return (Property) map.get(key);
	}

	/**
	 * Returns a new iterator over the mappings defined in this set of properties.
	 * 
	 * @return Returns a new iterator over the mappings defined in this set of properties.
	 * @see java.util.HashMap.entrySet()
	 */
	public Iterator getAllEntries() {
		// The wrapper blocks Iterator.remove. Each entry maps a key to its Property, and the order
		// follows the HashMap with no guaranteed sequence.
		return Collections.unmodifiableCollection(this.map.entrySet()).iterator();
	}

	/**
	 * Sets whether or not these properties contain any errors.
	 * 
	 * @param containsErrors True if these properties contain any errors (such as from command-line property setting).
	 */
	public void setContainsErrors(boolean containsErrors) {
		this.containsErrors = containsErrors;
	}

	/**
	 * Returns whether or not these properties contain any errors (such as from command-line property setting).
	 * 
	 * @return True if these properties contain any errors (such as from command-line property setting).
	 */
	public boolean isContainsErrors() {
		return this.containsErrors;
	}
}
