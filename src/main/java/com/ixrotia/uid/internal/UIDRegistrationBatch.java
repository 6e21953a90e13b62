package com.ixrotia.uid.internal;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Wrapper class designed to hold a list of <code>UIDRegistrationBatchItem</code>
 * elements.
 */
public class UIDRegistrationBatch extends AbstractCollection {

	/** Initialize the Logger component. */
	private static final LogWrapper LOG = new LogWrapper((UIDRegistrationBatch.uIDRegistrationBatchClass == null) ? (UIDRegistrationBatch.uIDRegistrationBatchClass = loadClass("com.ixrotia.uid.internal.UIDRegistrationBatch")) : UIDRegistrationBatch.uIDRegistrationBatchClass, "com.ixrotia.uid.internal");

    /**
     * Holds only UIDRegistrationBatchItem wrappers; add wraps each accepted object.
     */
    private ArrayList batchItems;

    /**
     * Constructs an empty <code>UIDRegistrationBatch</code>.
     */
    public UIDRegistrationBatch() {
        super();
        batchItems = new ArrayList();
    }

    /**
     * Constructs a new <code>UIDRegistrationBatch</code> element with the same
     * contents as the specified <code>Collection</code>. The collection needs
     * not be a collection of <code>UIDRegistrationBatchItem</code> elements.
     * This method will iterate throught the contents of <code>c</code> and add
     * each <code>UniquelyIdentifiable</code> object found. If any object is not
     * an instance of <code>UniquelyIdentifiable</code>, that object will be
     * ignored and will not become part of the batch.
     *
     * @param c the collection whose contents are to be placed into this list.
     * @throws NullPointerException if the specified collection is null.
     */
    public UIDRegistrationBatch(Collection c) {
        this();
        // Objects that are not UniquelyIdentifiable are skipped. A null collection fails at
        // c.iterator().
        addAll(c);
    }



    /**
     * Yields the UIDRegistrationBatchItem wrappers, not the original objects. Its remove is
     * unsupported.
     */
    public Iterator iterator() {
        return new UIDRegistrationBatchIterator();
    }

    public int size() {
        return batchItems.size();
    }

    /**
     * Matches on equal UID and equal UID type. Null or non-UniquelyIdentifiable arguments are
     * never found.
     */
    public boolean contains(Object o) {
        Iterator i = iterator();
        boolean found = false;

        if (o != null) {
            while (!found && i.hasNext()) {
                UIDRegistrationBatchItem item = (UIDRegistrationBatchItem) i.next();

                if (o instanceof UniquelyIdentifiable) {
                    if (item.getUID().equals(((UniquelyIdentifiable) o).getUID()) && item.getUIDType().equals(((UniquelyIdentifiable) o).getUIDType())) {
                        found = true;
                    }
                }

            }
        }

        return found;
    }

    public boolean add(Object o) {
        boolean added = false;
        if (o != null && o instanceof UniquelyIdentifiable) {
            // Each accepted object is wrapped so persistence code can record per-item outcomes on
            // it.
            added = batchItems.add(new UIDRegistrationBatchItem((UniquelyIdentifiable) o));
        } else {
            LOG.debug("Found an object that neither implements UniquelyIdentifiable, nor is a string. Ignoring object: " + o);
        }
        return added;
    }

    /**
     * Returns true if any element was added. For example, [item, "x"] returns true because item
     * was added. An empty collection returns false.
     */
    public boolean addAll(Collection c) {
        boolean addedAll = false;
        Object o = null;
        Iterator i = c.iterator();
        while (i.hasNext()) {
            o = i.next();
            addedAll = add(o) || addedAll;
        }
        return addedAll;
    }

    /**
     * Single elements cannot be removed; only clear empties the batch.
     */
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        batchItems.clear();
    }

    public boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Auxiliary class for loggers. */
	static Class uIDRegistrationBatchClass;

	class UIDRegistrationBatchIterator implements Iterator {

		Iterator i;

		UIDRegistrationBatchIterator() {
			i = batchItems.iterator();
		}

		public boolean hasNext() {
			return i.hasNext();
		}

		public Object next() {
			return i.next();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
