package com.ixrotia.mws.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The purpose of this class is emulate a <TT>java.util.Properties</TT>
 * collection, while using Identifyable objects instead of a (String,String)
 * pair.
 */
public class IndexedIdBeanSet implements Serializable, Cloneable {

    /**
     * Default serialVersionUID for IndexedIdBeanSet instances.
     * Increment on any incompatible upgrades - i.e. if new members are added
     * well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by each element's objectID. Apart from setType, this is the only state that is
     * serialized.
     */
    private Hashtable objects = new Hashtable();

    /**
     * The element class used to create arrays, so callers can cast get() results to the concrete
     * array type.
     */
    private Class setType;

    /**
     * At least one of the array and the table is always current. The table starts current because
     * it is empty, and the array starts stale.
     */
    private transient Identifyable[] objectArray;

    private transient boolean arrayInSync;

    private transient boolean hashtableInSync = true;

    private IndexedIdBeanSet() {
    }

    public IndexedIdBeanSet(Class setType)
            throws ClassCastException {
        this.setType = setType;
        // setType is assigned before the check. A class that does not implement Identifyable
        // throws ClassCastException instead of failing later on an array cast.
        if (!((identifyableClass == null ? (identifyableClass = loadClass("com.ixrotia.mws.model.Identifyable"))
                : identifyableClass).isAssignableFrom(setType)))
            throw new ClassCastException(new StringBuffer().append("Class ").append(
                    setType.getName()).append(" does not implement Identifyable")
                    .toString());
    }

    /* To avoid having to synchronize the array and the hashtable every time that
     we modify either of them, we lazy synchronize them only as needed.
     If we are performing repeated add/lookup operations, we work with the
     hashtable synchronized. If instead we are mostly performing iterative operations,
     we work with the array synchronized. Synchronization occurs whenever the
     format is changed (lookup/add/remove versus iterative use). */

    public Identifyable[] get() {
        syncArray();
        return objectArray;
    }

    /** As a convenience, <B>null</B> is converted to a zero-length array. */
    public void set(Identifyable[] object) {
        // The caller's array is kept, not copied, so later changes to it show through until the
        // table is rebuilt.
        objectArray = object;
        if (object == null) {
            objectArray = (Identifyable[]) Array.newInstance(setType, 0);
        }

        arrayInSync = true;
        hashtableInSync = false;
    }

    public Identifyable get(Object id) {
        syncHashtable();
        // Hashtable rejects null keys, so a null ID returns null instead of throwing.
        if (id == null)
            return null;

        return (Identifyable) objects.get(id);
    }

    public void add(Identifyable object) {
        syncHashtable();
        // A null element is ignored. An element whose objectID is already present replaces the
        // earlier one.
        if (object != null) {
            objects.put(object.objectID(), object);
            arrayInSync = false;
        }
    }

    public void remove(Object id) {
        syncHashtable();
        if (id != null) {
            objects.remove(id);
            arrayInSync = false;
        }
    }

    public int size() {
        // Reads whichever form is current without syncing. After set(), each array entry counts,
        // duplicates included.
        if (arrayInSync) {
            return objectArray.length;
        }
        return objects.size();
    }

    public Enumeration keys() {
        syncHashtable();
        return objects.keys();
    }

    private void syncArray() {
        if (!arrayInSync) {
            // The order follows Hashtable enumeration, not insertion order.
            objectArray = (Identifyable[]) Array.newInstance(setType, objects.size());
            Enumeration elements = objects.elements();
            int i = 0;
            while (elements.hasMoreElements()) {
                objectArray[i] = (Identifyable) elements.nextElement();
                i++;
            }
            arrayInSync = true;
        }
    }

    private void syncHashtable() {
        if (!hashtableInSync) {
            // Rebuilt from the array. Later entries with the same objectID overwrite earlier ones,
            // and null entries are not allowed here.
            objects.clear();
            for (int i = 0; i < objectArray.length; i++) {
                objects.put(objectArray[i].objectID(), objectArray[i]);
            }
            hashtableInSync = true;
        }
    }

    private void writeObject(ObjectOutputStream o)
            throws IOException {
        // The array is transient, so it is folded into the table before writing, or edits made
        // through set() would be lost.
        syncHashtable();
        o.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Only the table arrives. arrayInSync keeps its default of false, so the array is rebuilt
        // on the first get().
        hashtableInSync = true;
    }

    public Object clone() {
        IndexedIdBeanSet clone = new IndexedIdBeanSet(setType);
        // The clone holds the same array instance and element objects as this set. Its table is
        // rebuilt from that array.
        clone.set(get());
        return clone;
    }

    static Class identifyableClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
