package com.ixrotia.navigation.display;

import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Capture the Menu heirarchy/displayContent in a MenuStack.
 * The items in this stack are sufficient enough to serialize and reconstruct a particular heirarchy.
 */

class MenuStack implements Serializable
{
    private static final long serialVersionUID = -6489634519057711274L;
    
    /**
     * Keys are the level written as a decimal string, not an Integer, so every lookup must also go
     * through String.valueOf.
     */
    HashMap menus = new HashMap(0); // map integer level to the menuID at that level.
    // map integer level to the menu item id at that level
    HashMap menuItemIDs = new HashMap(0);
    /**
     * Highest level stored so far; -1 means empty, so numLevels() returns 0 for a new stack.
     */
    int numLevels = -1;

    protected MenuStack()
    {
    }

    protected MenuStack(Menu menu, int level)
    {
        numLevels = Math.max(numLevels, level);
        menus.put(String.valueOf(level), menu.getStringID());
    }

    protected void addMenuAtLevel(Menu menu, int level)
    {
        numLevels = Math.max(numLevels, level);
        menus.put(String.valueOf(level), menu.getStringID());
    }

    protected String getMenuIDAtLevel(int level)
    {
        return (String) menus.get(String.valueOf(level));
    }

    protected void addMenuItemIDAtLevel(String id, int level)
    {
        numLevels = Math.max(numLevels, level);
        menuItemIDs.put(String.valueOf(level), id);
    }

    protected String getMenuItemIDAtLevel(int level)
    {
        return (String)menuItemIDs.get(String.valueOf(level));
    }

    /**
     * Get the number of levels for the current menu displayed.
     */
    protected int numLevels()
    {
        return numLevels + 1;
    }

    protected void clipToLevel(int level)
    {
        // Only menu IDs above the level are removed. Afterwards numLevels() returns level + 1.
        for (int i = level + 1; i < numLevels(); i++)
           menus.remove(String.valueOf(i));
        numLevels = level;
    }

    /**
     * Take what is at one level deeper in the menuStack and copy that
     * to the same level as one copies item data to the stack
     */

    protected void setMenuIDsToLevel(int level)
	{
        // Shifts menu IDs down one level into the item map: with level 1, item 0 gets menu 1 and
        // item 1 gets menu 2. Copying stops at the first missing menu ID.
        for (int i = 0; i < level + 1; i++)
        {
            String id = getMenuIDAtLevel(i + 1);
            if (id == null)
                break;
            addMenuItemIDAtLevel(id, i);
        }
	}

    protected MenuStack getClone()
    {
        // The clone gets the menu map and level count but starts with an empty item-ID map.
        MenuStack menuStack = new MenuStack();
        menuStack.menus = (HashMap) menus.clone();
        menuStack.numLevels = numLevels;
        return menuStack;
    }

    protected HashMap getData()
    {
        // Returns the live map, so changes made by callers affect this stack.
        return menus;
    }

    /**
     * Populate the data structure with the current menu data for every visible submenu that we find.
     */
    protected void addVisibleSubMenus(MenuItem menuItem)
    {
        if (MenuUtils.isSubMenu(menuItem))
        {
            // we need the first child of the submenu we're showing
            MenuItem nextMenuItem = getFirstMenuItem((Menu) menuItem);
            // A submenu with no items is not recorded and ends the descent.
            if (nextMenuItem == null)
                return;
            // Appends one level past the current top. The next line reads the field after this
            // call has raised it, so both entries land on the same level.
            addMenuAtLevel((Menu) menuItem, numLevels());
            addMenuItemIDAtLevel(nextMenuItem.getStringID(), numLevels);
            MenuItem nextSubMenu = getNextVisibleSubMenu((Menu) menuItem);
            if (nextSubMenu == null)
                return;
            addVisibleSubMenus(nextSubMenu);
        }
    }

    private MenuItem getNextVisibleSubMenu(Menu menu)
    {
        // A menu that displays its own content ends the descent.
        if (menu.displayContent())
            return null;
        MenuItem menuItem = getFirstMenuItem(menu);
        if (menuItem == null)
            return null;
        // Only descends when the first item is itself a submenu.
        if (MenuUtils.isSubMenu(menuItem))
            return menuItem;
        else
            return null;
    }

    private MenuItem getFirstMenuItem(Menu menu)
    {
        Enumeration elements = menu.getMenuItems();
        if (elements != null && elements.hasMoreElements())
            return (MenuItem) elements.nextElement();
        else
            return null;
    }
}
