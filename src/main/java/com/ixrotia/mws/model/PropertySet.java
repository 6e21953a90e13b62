package com.ixrotia.mws.model;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A PropertySet object contains a set of properties represented by
 * name-value pairs.
 */
public class PropertySet implements Serializable {

    /**
     * Default serialVersionUID for PropertySet instances.
     * Increment on any incompatible upgrades - i.e. if new members are added
     * well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /** The set of Property objects, indexed by property name. */
    private IndexedIdBeanSet properties = new IndexedIdBeanSet(propertyClass == null ? (propertyClass = loadClass("com.ixrotia.mws.model.Property")) : propertyClass);

    /**
     * Lazily cached Class for Property, filled by the field initializer above.
     */
    static Class propertyClass;

    /**
     * Get the number of properties stored in this property map
     * @return the number of properties
     */
    public int getPropertyCount() {
        // Counts whichever form is current. After setProperties, duplicate names in the array are
        // each counted.
        return properties.size();
    }

    /**
     * Get the value corresponding to the given property. If the property is not found,
     * null is returned.
     * @param name property to look up
     * @return the value of the property, or null if not found
     */
    public String getProperty(String name) {
        // The name is used directly as the key, so this relies on a Property's objectID being its
        // name.
        Property prop = (Property) properties.get(name);
        if (prop == null)
            return null;
        else
            return prop.getValue();
    }

    /**
     * Add a property name-value pair to the property map
     * @param name property name 
     * @param value value of the property
     */
    public void addProperty(String name, String value) {
        // Under the same key rule, adding an existing name replaces its earlier value.
        properties.add(new Property(name, value));
    }

    /**
     * Add a property without a value to the property map
     * @param name property name 
     */
    public void addProperty(String name) {
        // The stored value is null, so getProperty cannot tell this apart from a missing name.
        properties.add(new Property(name, null));
    }

    /**
     * Remove the property with the given name
     * @param name property name
     */
    public void removeProperty(String name) {
        // A null name is ignored by the underlying set.
        properties.remove(name);
    }

    /**
     * Get an <I>Enumeration</I> of the property names stored in this property map
     * @return an <I>Enumeration</I> of the property names
     */
    public Enumeration getPropertyNames() {
        // This syncs the table first, so names added through setProperties appear here.
        return properties.keys();
    }

    public Property[] getProperties() {
        return (Property[]) properties.get();
    }

    /**
     * The array is kept without copying, and null becomes an empty set.
     */
    public void setProperties(Property[] properties) {
        this.properties.set(properties);
    }

    /**
     * The checked ClassNotFoundException is turned into an Error, so the field initializer needs
     * no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
