package com.nortafen.hef.context;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Case-insensitive item store: keys are lower-cased names, while each item keeps the name as it
 * was given.
 */
public class ContextData implements ContextDataI, Serializable {

    private static final long serialVersionUID = 9;


    class ContextItem implements Serializable {

        public String name;
        public String value;

        public ContextItem(String name, String value) {
            this.name  = name;
            this.value = value;
        }

    }

    /**
     * Key is the lower-cased name, so names differing only in case replace each other.
     */
    public HashMap mItems = new HashMap();

    /**
     * Gets all context items names.
     */
    public String[] getItemNames() {
        // Names come back in their original case and in HashMap order, which is unspecified.
        String[] names = new String[mItems.keySet().size()];

        Iterator iter = mItems.values().iterator();
        int i = 0;
        while (iter.hasNext()) {
            names[i++] = ((ContextItem) iter.next()).name;
        }
        return names;
    }

    /**
     * Gets context item's value based on its name.
     * @return the value of the context item, null if the context item is not found.
     */
    public String getItemValue(String itemName) {
        ContextItem item = null;
        // itemName must be non-null; the lookup ignores case.
        if ((mItems != null) && (mItems.get(itemName.toLowerCase()) != null)) {
            item = (ContextItem) mItems.get(itemName.toLowerCase());
        }
        if (item == null) {
            return null;
        } else {
            return item.value;
        }
    }

    /**
     * Gets a subset of context items by context item name pattern.
     * @return a <i>ContextDataI</i> that contains all items that begins
     * with that pattern.
     */
    public ContextDataI getItems(String namePattern) {
        ContextData items = new ContextData();
        String namePatternLC = namePattern.toLowerCase();
        Iterator names = mItems.keySet().iterator();
        while (names.hasNext()) {
            String itemName = (String) names.next();
            // Plain prefix match, so the pattern "patient" also matches a name like "patients.x".
            if (itemName.startsWith(namePatternLC)) {
                ContextItem item = (ContextItem) mItems.get(itemName);
                items.setItem(item.name, item.value);
            }
        }
        return items;
    }

    /**
     * Sets an item.
     */
    public void setItem(String itemName, String itemValue) {
        // A later call with the same name in any case replaces the earlier item and its spelling.
        mItems.put(itemName.toLowerCase(), new ContextItem(itemName, itemValue));
    }

    /**
     * Sets a set of items.
     */
    public void setItems(String[] itemNames, String[] itemValues) {
        // itemValues must be at least as long as itemNames.
        for (int i = 0; i < itemNames.length; i++) {
            setItem(itemNames[i], itemValues[i]);
        }
    }

    /**
     * Sets a set of items.
     */
    public void setItems(ContextDataI contextData) {
        String[] names = contextData.getItemNames();
        for (int i = 0; i < names.length; i++) {
            setItem(names[i], contextData.getItemValue(names[i]));
        }
    }

    /**
     * Deletes an item.
     */
    public void deleteItem(String itemName) {
        mItems.remove(itemName.toLowerCase());
    }

    /**
     * Deletes a set of items.
     */
    public void deleteItems(String[] itemNames) {
        for (int i = 0; i < itemNames.length; i++) {
            mItems.remove(itemNames[i].toLowerCase());
        }
    }

    /**
     * Returns the subject name of a context item.
     */
    public static String getSubject(String itemName) {
        // Subject is the text before the first dot; for example, "patient.id.mrn" gives "patient".
        // A name without a dot throws StringIndexOutOfBoundsException.
        return itemName.substring(0, itemName.indexOf("."));
    }

    /**
     * Returns the subject names of all context items in the specified context.
     */
    public static Collection getSubjects(ContextDataI cd) {
        HashSet subjects = new HashSet();
        String[] names = cd.getItemNames();
        for (int i = 0; i < names.length; i++) {
            subjects.add(getSubject(names[i]));
        }
        return subjects;
    }

    /**
     * Returns the suffix name of a context item.
     */
    public static String getSuffix(String itemName) {
        // Suffix is the text after the last dot; for example, "patient.id.mrn" gives "mrn".
        // Without a dot the whole name is returned.
        return itemName.substring(itemName.lastIndexOf(".") + 1);
    }

    /**
     * Returns the suffix names of all context items in the specified context.
     */
    public static Collection getSuffixes(ContextDataI cd) {
        HashSet suffixes = new HashSet();
        String[] names = cd.getItemNames();
        for (int i = 0; i < names.length; i++) {
            suffixes.add(getSuffix(names[i]));
        }
        return suffixes;
    }

    /**
     * Render context data in string format.
     */
    public String toString() {
        return toString(this);
    }

    /**
     * Render any context data in string format.
     */
    public static String toString(ContextDataI cd) {
        // Null renders as an empty string; otherwise the output looks like "{a = 1, b = 2}".
        if (cd == null) { return ""; }
        StringBuffer buff = new StringBuffer(1000);
        buff.append("{");
        String[] names = cd.getItemNames();
        for (int i = 0; i < names.length; i++) {
            buff.append(names[i] + " = " + cd.getItemValue(names[i]));
            if (i < names.length - 1) {
                buff.append(", ");
            }

        }
        buff.append("}");
        return buff.toString();
    }

}
