package com.ixrotia.mws.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class is designed to be used as a field in Serializable EJBs to
 * contain collections of strings. Both a <TT>java.util.Vector</TT>
 * and an <TT>String[]</TT> array are maintained, but they are synchronized
 * on an as-needed basis.
 */
public class StringSet implements Serializable {

    /**
     * Default serialVersionUID for StringSet instances.
     * Increment on any incompatible upgrades - i.e. if new members are added
     * well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /**
     * Duplicates are allowed and order is kept. This vector is the only serialized form of the
     * set.
     */
    private Vector objects = new Vector();

    /**
     * At least one of the array and the vector is always current. The vector starts current
     * because it is empty.
     */
    private transient String[] stringArray;

    private transient boolean arrayInSync;

    private transient boolean vectorInSync = true;

    /* To avoid having to synchronize the array and the vector every time that
     we modify either of them, we lazy synchronize them only as needed.
     If we are performing repeated add/lookup operations, we work with the
     vector synchronized. If instead we are mostly performing iterative operations,
     we work with the array synchronized. Synchronization occurs whenever the
     format is changed (lookup/add/remove versus iterative use). */

    public String[] get() {
        syncArray();
        return stringArray;
    }

    /**
     * As a convenience, <B>null</B> is converted to a zero-length array.
     */
    public void set(String[] strings) {
        // The caller's array is kept without copying, so later edits to it are seen by get() but
        // not by cached lookup sets.
        stringArray = strings;
        if (strings == null) {
            stringArray = new String[0];
        }

        arrayInSync = true;
        vectorInSync = false;

        // Every change clears both lookup caches so the next contains call rebuilds them.
        caseSensitiveSet = null;
        caseInsensitiveSet = null;
    }

    public void add(String value) {
        syncVector();
        objects.addElement(value);
        arrayInSync = false;

        caseSensitiveSet = null;
        caseInsensitiveSet = null;
    }

    public void remove(String value) {
        syncVector();
        // Only the first equal element is removed.
        objects.removeElement(value);
        arrayInSync = false;

        caseSensitiveSet = null;
        caseInsensitiveSet = null;
    }

    /**
     * Reads the current form without syncing, so duplicates each count.
     */
    public int size() {
        if (arrayInSync) {
            return stringArray.length;
        }
        return objects.size();
    }

    private void syncArray() {
        if (!arrayInSync) {
            stringArray = new String[objects.size()];
            // Copies in vector order.
            objects.copyInto(stringArray);
            arrayInSync = true;
        }
    }

    private void syncVector() {
        if (!vectorInSync) {
            objects.removeAllElements();
            for (int i = 0; i < stringArray.length; i++) {
                objects.addElement(stringArray[i]);
            }
            vectorInSync = true;
        }
    }

    private void writeObject(ObjectOutputStream o)
            throws IOException {
        // The array is transient, so array-side changes are copied into the vector before writing.
        syncVector();
        o.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The array and both caches are transient. They stay stale or null until first use after
        // reading.
        vectorInSync = true;
    }

    /**
     * These stay null until the first lookup. Any mutation resets them.
     */
    private transient TreeSet caseSensitiveSet;

    private transient TreeSet caseInsensitiveSet;

    public boolean containsCaseSensitive(String value) {

        /* In order to look up strings quickly, we maintain a TreeSet of strings. This is
         generated on demand, and will only be generated once until the string list is
         modified. */
        if (caseSensitiveSet == null) {
            // Built from whichever form is current, so no array/vector sync is forced. Duplicates
            // collapse here.
            caseSensitiveSet = new TreeSet(caseSensitive);
            if (arrayInSync) {
                for (int i = 0; i < stringArray.length; i++) {
                    caseSensitiveSet.add(stringArray[i]);
                }
            } else {
                Enumeration elements = objects.elements();
                while (elements.hasMoreElements()) {
                    caseSensitiveSet.add(elements.nextElement());
                }
            }
        }

        // Elements and the value must be non-null Strings, because the comparator casts and calls
        // compareTo.
        return caseSensitiveSet.contains(value);
    }

    public boolean containsCaseInsensitive(String value) {

        /* In order to look up strings quickly, we maintain a TreeSet of strings. This is
         generated on demand, and will only be generated once until the string list is
         modified. */
        if (caseInsensitiveSet == null) {
            // Uses the lowercase comparator, so "ABC" and "abc" count as one entry.
            caseInsensitiveSet = new TreeSet(caseInsensitive);
            if (arrayInSync) {
                for (int i = 0; i < stringArray.length; i++) {
                    caseInsensitiveSet.add(stringArray[i]);
                }
            } else {
                Enumeration elements = objects.elements();
                while (elements.hasMoreElements()) {
                    caseInsensitiveSet.add(elements.nextElement());
                }
            }
        }

        // The value is lowercased by the comparator, so null throws NullPointerException.
        return caseInsensitiveSet.contains(value);
    }

    /**
     * Shared stateless comparators, reused by every instance.
     */
    private static Comparator caseSensitive = new CaseSensitiveComparator();

    private static Comparator caseInsensitive = new CaseInsensitiveComparator();

    private static class CaseSensitiveComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;

            return s1.compareTo(s2);
        }

        public boolean equals(Object obj) {
            // Any two instances are equal because the comparator has no state.
            return obj instanceof CaseSensitiveComparator;
        }
    }

    private static class CaseInsensitiveComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // Lowercasing uses the default locale, so matches follow that locale's case rules.
            String s1 = ((String) o1).toLowerCase();
            String s2 = ((String) o2).toLowerCase();

            return s1.compareTo(s2);
        }

        public boolean equals(Object obj) {
            return obj instanceof CaseInsensitiveComparator;
        }
    }
}
