package com.ixrotia.mws.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is designed to be used as a field in Serializable EJBs to
 * contain collections of integers. Both a <TT>java.util.Vector</TT>
 * and an <TT>int[]</TT> array are maintained, but they are synchronized
 * on an as-needed basis.
 */
public class IntegerSet implements Serializable {

    /**
     * Default serialVersionUID for IntegerSet instances.
     * Increment on any incompatible upgrades - i.e. if new members are added
     * well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /**
     * Duplicates are allowed. This vector is the only serialized form of the set.
     */
    private Vector objects = new Vector();

    /**
     * At least one of the array and the vector is always current. The vector starts current
     * because it is empty.
     */
    private transient int[] intArray;

    private transient boolean arrayInSync;

    private transient boolean vectorInSync = true;

    /* To avoid having to synchronize the array and the vector every time that
     we modify either of them, we lazy synchronize them only as needed.
     If we are performing repeated add/lookup operations, we work with the
     vector synchronized. If instead we are mostly performing iterative operations,
     we work with the array synchronized. Synchronization occurs whenever the
     format is changed (lookup/add/remove versus iterative use). */

    public int[] get() {
        syncArray();
        return intArray;
    }

    /** As a convenience, <B>null</B> is converted to a zero-length array. */
    public void set(int[] integers) {
        // The caller's array is kept without copying, so external edits show through until the
        // vector is rebuilt.
        intArray = integers;
        if (integers == null) {
            intArray = new int[0];
        }

        arrayInSync = true;
        vectorInSync = false;
    }

    public void add(int value) {
        syncVector();
        // Duplicates are appended, not merged, so adding 5 twice gives a size of 2.
        objects.addElement(new Integer(value));
        arrayInSync = false;
    }

    public void remove(int value) {
        syncVector();
        // Only the first matching value is removed, because Integer matches by value.
        objects.removeElement(new Integer(value));
        arrayInSync = false;
    }

    public int size() {
        if (arrayInSync) {
            return intArray.length;
        }
        return objects.size();
    }

    private void syncArray() {
        if (!arrayInSync) {
            // This keeps vector order, unlike the hashtable-backed sets.
            intArray = new int[objects.size()];
            Enumeration elements = objects.elements();
            int i = 0;
            while (elements.hasMoreElements()) {
                intArray[i] = ((Integer) elements.nextElement()).intValue();
                i++;
            }
            arrayInSync = true;
        }
    }

    private void syncVector() {
        if (!vectorInSync) {
            objects.removeAllElements();
            for (int i = 0; i < intArray.length; i++) {
                objects.addElement(new Integer(intArray[i]));
            }
            vectorInSync = true;
        }
    }

    private void writeObject(ObjectOutputStream o)
            throws IOException {
        // The array is transient, so its contents must be copied into the vector before writing.
        syncVector();
        o.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The array stays stale until the first get() after reading.
        vectorInSync = true;
    }

}
