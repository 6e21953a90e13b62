package com.ixrotia.portalbeans.adminbean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Represents a menu that belongs to a module.
 */
public class AdminMenu {
    /**
     * The list of menu items.
     */
    private List menuItems = new LinkedList();

    /**
     * The locale used to generate this menu.
     */
    private Locale locale;

    /**
     * Construct a new AdminMenu.
     * 
     * @param locale
     */
    public AdminMenu(Locale locale) {
        this.locale = locale;
    }

    /**
     * Adds a menu item to this menu.
     * 
     * @param menuItem
     */
    public void addMenuItem(AdminMenuItem menuItem) {
        // Items keep insertion order, and null or duplicate items are not rejected.
        menuItems.add(menuItem);
    }

    /**
     * Returns an unmodifiable list of {@link AdminMenuItem}s that belong to this menu.
     * 
     * @return an unmodifiable list of {@link AdminMenuItem}s that belong to this menu
     */
    public List getMenuItems() {
        // This is a read-only view of the live list, so items added later show up in it.
        return Collections.unmodifiableList(menuItems);
    }

    /**
     * Returns the locale used to generate this menu.
     * 
     * @return the locale used to generate this menu
     */
    public Locale getLocaleUsed() {
        return locale;
    }
}
