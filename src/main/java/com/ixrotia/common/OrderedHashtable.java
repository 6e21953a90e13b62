package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Not a Hashtable subclass: a Hashtable of items plus a Vector of their keys, both written by hand
 * in writeObject.
 */
public class OrderedHashtable implements Serializable {

	private static final LogWrapper LOG = new LogWrapper(OrderedHashtable.class, "com.ixrotia.common");

    /**
     * itemKeys holds every key of items exactly once, in display order.
     */
    private transient Hashtable items;
    private transient Vector itemKeys;
    static final long serialVersionUID = -6380295484215190145L;

    public OrderedHashtable() {
		super();
		items = new Hashtable();
		itemKeys = new Vector();
    }

    public synchronized void put(String key, Object item) {
		// Hashtable.put keeps the size when the key already existed, so an equal size means a
		// replacement. Put a, b, a gives the order b, a. Null keys or items throw from Hashtable.
		int prevSize = items.size();
		items.put(key, item);
		int currSize = items.size();        
        if (currSize == prevSize) {
          // The key is a duplicate.  Remove it from the itemKeys 
          // Vector so that the item will be added at the end of 
          // the list
          int indexOfDeadKey = itemKeys.indexOf(key);
          if (indexOfDeadKey >= 0) {
          	itemKeys.removeElementAt(indexOfDeadKey);
          }
        }
        itemKeys.addElement(key);
    }

	public synchronized Object remove (String key) {
		Object item = items.remove(key);
		// Hashtable holds no null values, so null means the key was absent and the key list is
		// left alone.
		if (item != null) {
			itemKeys.removeElement(key);
		}
		return item;
	}
	
	/**
	 * Move an element up one in the ordering, i.e., 1,2,3  -->  1,3,2
	 */	
	public synchronized void moveUp (String key) {
		Object item = items.get(key);
		if (item != null) {
			int oldIndex = itemKeys.indexOf(key);
			// The first element stays where it is.
			if (oldIndex > 0) {
				int newIndex = oldIndex - 1;
				itemKeys.removeElementAt(oldIndex);
				itemKeys.insertElementAt(key, newIndex);
			}
		}
	}
	
	/**
	 * Move an element down one in the ordering, i.e., 1,2,3  -->  2,1,3
	 */		
	public synchronized void moveDown (String key) {
		Object item = items.get(key);
		if (item != null) {
			int oldIndex = itemKeys.indexOf(key);
            // The last element stays where it is.
            if (oldIndex >=    0 && oldIndex < itemKeys.size() - 1) {
				int newIndex = oldIndex + 1;
				itemKeys.removeElementAt(oldIndex);
				itemKeys.insertElementAt(key, newIndex);
			}
		}
	}		

	public synchronized Object get(String key)
	{
		return items.get(key);
    }

	public synchronized Enumeration elements()
	{
		// Each value is looked up when its key is reached, so a key removed in the meantime yields
		// null.
		return new ElementEnumeration(keys());

	}

    private class ElementEnumeration implements Enumeration {
        private Enumeration keys;
        public ElementEnumeration(Enumeration keys) {
            this.keys = keys;
        }
        public Object nextElement() {
            return get((String) keys.nextElement());
        }
        public boolean hasMoreElements() {
            return keys.hasMoreElements();
        }
    }


	public synchronized void removeAllElements() {
		items.clear();
		itemKeys.removeAllElements();
	}

	public synchronized Enumeration keys()
	{
		return itemKeys.elements();
    }

	public synchronized int size()
	{
		return items.size();
	}

	public synchronized boolean isEmpty()
	{
		return items.isEmpty();
	}

	private synchronized void writeObject(ObjectOutputStream s) throws IOException
	{
        s.defaultWriteObject();
        // Writes the count, then key and value pairs in display order; readObject rebuilds the
        // order by putting them back.
        s.writeInt(items.size());
		Enumeration keyEnum = keys();
		while (keyEnum.hasMoreElements())
		{
			String key = (String) keyEnum.nextElement();
	        s.writeObject(key);
			s.writeObject(get(key));
		}
	}

	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		// Transient fields are null after deserialization, so both are created before any put.
		items = new Hashtable();
		itemKeys = new Vector();
        s.defaultReadObject();
        int numElements = s.readInt();
        for (int i = 0; i < numElements; i++)
			put((String)s.readObject(), s.readObject());
	}

    public void sortKeys() {
		// Reorders only the keys; items are unchanged.
		StringUtils.sortOnKey(itemKeys);
    }

    
    /**
     * Determines whether this OrderedHashtable is equal to another OrderedHashtable.  
     * If the input is not an OrderedHashtable, the method returns false. 
     * 
     * If the input <strong>is</strong> an OrderedHashtable, the method returns true if the order of the keys and the items  
     * are the same.
     * 
     * @param obj the object with which to determine equality
     * @return true if the OrderedHashtables are considered equal.
     */
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	if (!(obj instanceof OrderedHashtable)) {
    		return false;
    	}
    	OrderedHashtable oh = (OrderedHashtable)obj;
    	// Same entries in a different key order are not equal.
    	return (oh.items.equals(items) && oh.itemKeys.equals(itemKeys));
    }

    public int hashCode() {
    	return 31 * items.hashCode() + itemKeys.hashCode();
    }
    
    
}
