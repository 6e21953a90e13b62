/*
 * Holds one property's settings as read from configuration, in mutable fields with package-private
 * getters and setters, so only code in this package can read or change it. No setter checks its
 * input: reference fields stay null, the flags stay false, and maxLength and location stay 0 until
 * they are set.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.i18n.format.Formattable;

/**
 * A property definition as read from the CMM configuration file, before it is joined with the
 * connectors' own definitions.
 */
class RawPropertyDefinition {

    private String id;
    /**
     * A raw Class, so any class can be stored as the property's type without a compile-time check.
     */
    private Class type;
    /**
     * The name, short name and description are held as Formattable values, not plain strings.
     */
    private Formattable name;
    private Formattable shortName;
    private Formattable description;
    private boolean hidden;
    private boolean searchable;
    private boolean writable;
    /**
     * Only stored here; nothing in this class enforces it against a value.
     */
    private int maxLength;
    private int location;

    String getID() {
        return id;
    }

    void setID(String id) {
        this.id = id;
    }

    Class getType() {
        return type;
    }

    void setType(Class type) {
        this.type = type;
    }

    Formattable getName() {
        return name;
    }

    void setName(Formattable name) {
        this.name = name;
    }

    Formattable getShortName() {
        return shortName;
    }

    void setShortName(Formattable shortName) {
        this.shortName = shortName;
    }

    Formattable getDescription() {
        return description;
    }

    void setDescription(Formattable description) {
        this.description = description;
    }

    boolean isHidden() {
        return hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    boolean isSearchable() {
        return searchable;
    }

    void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    boolean isWritable() {
        return writable;
    }

    void setWritable(boolean writable) {
        this.writable = writable;
    }

    int getMaxLength() {
        return maxLength;
    }

    void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    int getLocation() {
        return location;
    }

    void setLocation(int location) {
        this.location = location;
    }
}
