/*
 * Describes one property as a serializable bean for the user and user group managers: its ID,
 * title, description, aliases, data type name, default value, size limit and flags. Every field
 * has its own getter and setter, and there is no constructor. Until a setter runs, the objects are
 * null, the flags are false and maxSize is 0, so a caller cannot tell an unset value from a value
 * explicitly set to false or 0.
 */
package com.garderen.portal.webservices.user;

/**
 * Describes one property of the user or user group entity type. SOAP bean.
 */
public class PropertyType implements java.io.Serializable {

    private String[] aliases;
    private String dataType;
    /**
     * Typed Object so that any value can be carried; nothing here checks that it matches dataType.
     */
    private Object defaultValue;
    private String description;
    /**
     * Like the other flags, this reads false unless its setter was called.
     */
    private boolean displayable;
    private boolean editable;
    private String id;
    /**
     * A plain int with no range check; for example, an unset size and a size set to 0 both read 0.
     */
    private int maxSize;
    private boolean required;
    private boolean searchable;
    private String title;
    private boolean unique;

    public String[] getAliases() {
        return aliases;
    }

    public void setAliases(String[] aliases) {
        this.aliases = aliases;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDisplayable() {
        return displayable;
    }

    public void setDisplayable(boolean displayable) {
        this.displayable = displayable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
