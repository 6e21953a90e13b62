/*
 * Holds the criteria of a category search as plain bean properties: a starting category, recursive
 * and inclusive flags, and filters by UID type, UID or item. Nothing in this class reads the
 * fields. Arrays are stored and returned as given, with no copy, so the caller and this object
 * share them.
 */
package com.ixrotia.category;

import com.ixrotia.uid.UniquelyIdentifiable;

public class CategorySearch {

    /**
     * Both flags are false until set.
     */
    private boolean recursive;

    private boolean inclusive;

    /**
     * Each array filter, and startingFrom, stays null unless a setter assigns it.
     */
    private String[] types;

    private String[] uids;

    private UniquelyIdentifiable[] uniquelyIdentifiables;

    private Category startingFrom;

    public CategorySearch() {
     
    }

    public String[] getUids() {
        return uids;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }

    /**
     * @return Returns the uniquelyIdentifiables.
     */
    public UniquelyIdentifiable[] getUniquelyIdentifiables() {
        return uniquelyIdentifiables;
    }

    public void setUniquelyIdentifiables(UniquelyIdentifiable[] uniquelyIdentifiables) {
        this.uniquelyIdentifiables = uniquelyIdentifiables;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean getInclusive() {
        return inclusive;
    }

    public void setInclusive(boolean inclusive) {
        this.inclusive = inclusive;
    }

    public Category getStartingFrom() {
        return startingFrom;
    }

    public void setStartingFrom(Category startingFrom) {
        this.startingFrom = startingFrom;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

}
