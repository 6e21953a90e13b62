/*
 * A plain serializable holder for the identity, display text, ownership and properties of the
 * module a request is sent for. Its accessors read and write the fields with no checks and no
 * copying.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.PropertySet;

import java.io.Serializable;

/**
 * Describes the portal module (bean) on whose behalf a request is sent to a remote module.
 */
public class ModuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The owner ID sent for a module that no user owns. */
    public static final String OWNER_NONE = "none";

    private int id;

    private String name;

    private String title;

    private String description;

    private String stringID;

    private String category;

    private String displayCategory;

    /**
     * Starts as OWNER_NONE, so a module whose owner is never set is sent as unowned rather than
     * with a null owner.
     */
    private String ownerID = OWNER_NONE;

    /**
     * Starts as an empty set, so getModuleProperties never returns null unless a caller sets null.
     * The getter hands out this same set, so changes made through it alter this module info.
     */
    private PropertySet moduleProperties = new PropertySet();

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStringID() {
        return stringID;
    }

    public void setStringID(String stringID) {
        this.stringID = stringID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDisplayCategory() {
        return displayCategory;
    }

    public void setDisplayCategory(String displayCategory) {
        this.displayCategory = displayCategory;
    }

    public String getOwnerID() {
        return ownerID;
    }

    /**
     * Passing null replaces the OWNER_NONE default with null; nothing restores it.
     */
    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public PropertySet getModuleProperties() {
        return moduleProperties;
    }

    /**
     * Stores the given set as is, without copying, so later changes to that set show here too.
     */
    public void setModuleProperties(PropertySet moduleProperties) {
        this.moduleProperties = moduleProperties;
    }
}
