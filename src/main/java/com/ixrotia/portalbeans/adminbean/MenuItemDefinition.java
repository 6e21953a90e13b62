package com.ixrotia.portalbeans.adminbean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * This class details the full definition of a menu item.
 */
public class MenuItemDefinition implements Serializable {
    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The string identifier of this menu item.
     */
    private String stringID;

    /**
     * The short title of this menu option, used for rendering.
     */
    private String title;

    /**
     * The long description of this menu option, used for rendering.
     */
    private String description;

    /**
     * The key for the localized menu data.
     */
    private String i18nKey = null;

    /**
     * A list of String's representing the menu items that are parents to this item in the hierarchy.
     */
    private List previousStringIDs;

    /**
     * A list of String's representing the menu items that are children to this item in the hierarchy.
     */
    private List subsequentStringIDs;

    /**
     * Constructs a new MenuItemDefinition without an i18n key and with empty parent and child lists.
     *
     * @param stringID
     * @param title
     * @param description
     */
    public MenuItemDefinition(String stringID, String title, String description) {
        // Each instance gets its own new lists, so definitions built this way never share parent
        // or child lists.
        this(stringID, title, description, null, new LinkedList(), new LinkedList());
    }

    /**
     * Constructs a new MenuItemDefinition.
     *
     * @param stringID
     * @param title
     * @param description
     * @param i18nKey
     * @param previousStringIDs
     * @param subsequentStringIDs
     */
    public MenuItemDefinition(String stringID, String title, String description, String i18nKey, List previousStringIDs,
            List subsequentStringIDs) {
        this.stringID = stringID;
        this.title = title;
        this.description = description;
        // A null key means there is no localized menu data; the three-argument constructor always
        // passes null.
        this.i18nKey = i18nKey;
        // Both lists are stored as passed and are not copied or checked for null. Later changes to
        // them by the caller show through the getters.
        this.previousStringIDs = previousStringIDs;
        this.subsequentStringIDs = subsequentStringIDs;
    }

    /**
     * Returns the string identifier of this menu item.
     *
     * @return the string identifier of this menu item
     */
    public String getStringID() {
        return stringID;
    }

    /**
     * Returns the short title of this menu option, used for rendering.
     *
     * @return the short title of this menu option, used for rendering
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the long description of this menu option, used for rendering.
     *
     * @return the long description of this menu option, used for rendering
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the key for the localized menu data.
     *
     * @return the key for the localized menu data
     */
    public String getI18NKey() {
        return i18nKey;
    }

    /**
     * Returns a list of String's representing the menu items that are parents to this item in the hierarchy.
     *
     * @return a list of String's representing the menu items that are parents to this item in the hierarchy
     */
    public List getPreviousStringIDs() {
        // The stored list itself is returned, so changes made by callers alter this definition.
        return previousStringIDs;
    }

    /**
     * Returns a list of String's representing the menu items that are children to this item in the hierarchy.
     *
     * @return a list of String's representing the menu items that are children to this item in the hierarchy
     */
    public List getSubsequentStringIDs() {
        // The stored list itself is returned, so changes made by callers alter this definition.
        return subsequentStringIDs;
    }
}
