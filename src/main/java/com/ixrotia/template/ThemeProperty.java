/*
 * Base class for theme properties, reading and writing their attributes as string values on one
 * association; subclasses supply the property type. Getters return an empty string when a value is
 * absent, setters ignore empty strings, and booleans are stored as "true" or "false". Changes stay
 * in the association until save persists it, and a failed save is logged and rethrown as
 * ThemePropertyException.
 */
package com.ixrotia.template;

import com.ixrotia.association.Association;
import com.ixrotia.association.AssociationException;
import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ThemeProperty {

    /**
     * The class object is cached in themePropertyClass, which has no initializer and so keeps the
     * value set here.
     */
    private static final LogWrapper LOG = new LogWrapper(ThemeProperty.themePropertyClass == null ? (ThemeProperty.themePropertyClass = classForName("com.ixrotia.template.ThemeProperty")) : ThemeProperty.themePropertyClass, "com.ixrotia.template");

    protected Association internalAssociation;
    protected String propertyName;

    //
    //protected constructor
    //
    protected ThemeProperty(Association internalAssociation) {

        this.internalAssociation = internalAssociation;
        // The name is read once here, so later changes to the association's propertyName are not
        // seen by getName; the association must not be null.
        propertyName = this.internalAssociation.getValue("propertyName");

    }

    public abstract String getPropertyType();

    //
    //getName() method
    //
    public String getName() {

        return propertyName;

    }

    //
    //setDescription() methods
    //
    public String getDescription() {

        String desc = internalAssociation.getValue("propertyDescription");
        return desc != null ? desc : "";

    }

    public void setDescription(String description) {

        // An empty description is ignored, so these setters cannot clear a stored value.
        if (!com.ixrotia.common.StringUtils.isEmpty(description))
            internalAssociation.setValue("propertyDescription", description);

    }

    public String getConsoleDescription() {

        String desc = internalAssociation.getValue("consoleDescription");
        return desc != null ? desc : "";

    }

    public void setConsoleDescription(String consoleDescription) {

        if (!StringUtils.isEmpty(consoleDescription))
            internalAssociation.setValue("consoleDescription", consoleDescription);

    }

    public String getEndUserDescription() {

        String desc = internalAssociation.getValue("endUserDescription");
        return desc != null ? desc : "";

    }

    public void setEndUserDescription(String endUserDescription) {

        if (!StringUtils.isEmpty(endUserDescription))
            internalAssociation.setValue("endUserDescription", endUserDescription);

    }

    //
    //setGroup() methods
    //
    public String getConsoleGroup() {

        String group = internalAssociation.getValue("consoleGroup");
        return group != null ? group : "";

    }

    public void setConsoleGroup(String consoleGroup) {

        if (!StringUtils.isEmpty(consoleGroup))
            internalAssociation.setValue("consoleGroup", consoleGroup);

    }

    public String getEndUserGroup() {

        String group = internalAssociation.getValue("endUserGroup");
        return group != null ? group : "";

    }

    public void setEndUserGroup(String endUserGroup) {

        if (!StringUtils.isEmpty(endUserGroup))
            internalAssociation.setValue("endUserGroup", endUserGroup);

    }

    public boolean displayToEndUsers() {

        // The stored "true" or "false" string, as written by setDisplayToEndUsers, is parsed back
        // into a boolean.
        return StringUtils.getBoolean(internalAssociation.getValue("displayToEndUsers"));

    }

    public void setDisplayToEndUsers(boolean displayToEndUsers) {

        internalAssociation.setValue("displayToEndUsers", displayToEndUsers ? "true" : "false");

    }

    //
    //setDefaultValue() methods
    //
    public String getDefaultValue() {

        String value = internalAssociation.getValue("defaultValue");
        return value != null ? value : "";

    }

    public void setDefaultValue(String defaultValue) {

        if (!StringUtils.isEmpty(defaultValue))
            internalAssociation.setValue("defaultValue", defaultValue);

    }

    //
    //setDefault() methods
    //
    public boolean isDefault() {

        return StringUtils.getBoolean(internalAssociation.getValue("isDefault"));

    }

    public void setDefault(boolean isDefault) {

        internalAssociation.setValue("isDefault", isDefault ? "true" : "false");

    }

    //
    //getMappedThemeProperties() method
    //
    public Enumeration getMappedThemeProperties() {

        //not implemented; always empty
        return new Vector().elements();

    }

    public void save() throws ThemePropertyException {

        // save the association in DB
        try {

            internalAssociation.save();

        } catch (AssociationException ae) {

            // The error message is built from getName and getPropertyType before being logged and
            // placed in the thrown exception.
            String msg = "ThemeProperty with type,name [" + getName() + "," + getPropertyType() + "] failed to save.";
            LOG.error(msg, ae);
            throw new ThemePropertyException(msg);

        }
    }

    /**
     * Gives subclasses and classes in this package the backing association directly, bypassing the
     * setters' empty-value checks.
     */
    protected Association getInternalAssociation() {

        return internalAssociation;

    }
    
    static Class themePropertyClass;
    
    static Class classForName(String className) {
        // Turns a missing class into NoClassDefFoundError, so the LOG initializer needs no checked
        // exception.
        try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
    
}
