/*
 * Holds one name-value pair. objectID returns the name itself, so the name alone identifies the
 * property, and a property whose name was never set has a null ID.
 */
package com.ixrotia.mws.model;

/**
 * A name-value pair held in a PropertySet, identified by its name.
 */
public class Property implements Identifyable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String value;

    public Property() {
    }

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Object objectID() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
