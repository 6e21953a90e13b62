package com.ixrotia.category;

import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * An immutable reference, by UID and UID type, to an item contained in a
 * category.
 */

public class CategoryItem implements UniquelyIdentifiable {

    private String uid;

    private String type;

    /**
     * Neither value is checked. Category.iterator builds a new item for every entry on each pass,
     * so items for the same UID are distinct objects.
     */
    public CategoryItem(String uid, String type) {
        this.uid = uid;
        this.type = type;
    }

    public String getUID() {
        return uid;
    }

    public String getUIDType() {
        return type;
    }

    /**
     * Prints the UID alone, which may be null.
     */
    public String toString() {
        return getUID();
    }
}
