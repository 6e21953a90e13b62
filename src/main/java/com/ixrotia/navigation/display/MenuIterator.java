/*
 * Flattens a menu tree into a pre-order list of MenuElement entries, each with its nesting level,
 * parent ID and its own cloned MenuStack, and then walks that list as a cursor that skips the
 * descendants of collapsed submenus. The constructor runs parseMenu recursively and records each
 * menu's last-update time in menusToCheck, so wasMenuUpdated can later tell whether the flattened
 * copy is stale. When page elements are requested, each page-linked item also gets a nested
 * MenuIterator listing the page, its layout panels and their portlets. The fields elements,
 * elementsIndex and nextElement hold one cursor shared by next, peek, resetIteration and
 * getFirstPrintingMenuElement.
 */
package com.ixrotia.navigation.display;

import com.ixrotia.common.StringUtils;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.MenuUtils;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageLayout;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Pre-processes menu tree to make more navigable form.
 */
public class MenuIterator implements Serializable {
    private static final LogWrapper LOG;
    private static final long serialVersionUID = 3948488165146641904L;
    /**
     * Count of nesting levels: setLevel raises it to the deepest level index seen, and the public
     * constructor adds one at the end.
     */
    private int numLevels;
    /**
     * Elements in pre-order, parent before children; next, findNextVisibleElement and the
     * level-scanning methods depend on this order.
     */
    Vector menuElements;
    /**
     * Maps a menu item UID, or a title for page, panel and module elements, to its element; a
     * later element with the same key replaces the earlier one.
     */
    Hashtable elementsByComponentGUID;
    /**
     * Not serialized, so next and findNextVisibleElement rebuild it from elementsIndex when it is
     * null.
     */
    transient Enumeration elements;
    /**
     * Index of the last element taken from elements, or -1 before the first.
     */
    int elementsIndex;
    /**
     * Element the next call to next returns; null means iteration is over.
     */
    MenuElement nextElement;
    /**
     * Nested page iterators keyed by the UID of an element's component, created on first use by
     * getPageIterators.
     */
    Hashtable pageIterators;
    /**
     * Gates the building of page iterators in addMenuElementForMenuItem; set only by the public
     * constructor.
     */
    boolean hasPageElements;
    boolean usePageElements;
    /**
     * Menu UID mapped to that menu's lastUpdate at parse time, filled by parseMenu for each menu
     * it visits.
     */
    protected Map menusToCheck;

    /**
     * True only for the three element types that addPageTypeElements creates; null gives false.
     */
    private boolean isPageType(final MenuElement i_PageType) {
        if (i_PageType == null) {
            return false;
        }
        final String mstrType = i_PageType.getType();
        if ("type_module_element".equals(mstrType) || "type_page_element".equals(mstrType) || "type_panel_element".equals(mstrType)) {
            return true;
        }
        return false;
    }

    /**
     * A recorded menu that no longer resolves, or whose lastUpdate is newer than the recorded
     * value, marks the whole list stale. The loop does not stop at the first hit, so each recorded
     * menu is fetched.
     */
    protected boolean wasMenuUpdated() {
        boolean result = false;
        final Iterator iter = this.menusToCheck.keySet().iterator();
        while (iter.hasNext()) {
            final String uid = (String)iter.next();
            final long cachedLastUpdate = (Long)this.menusToCheck.get(uid);
            final Menu newMenuObject = MenuManager.getInstance().getMenuByID(uid);
            if (newMenuObject == null || newMenuObject.getLastUpdate() > cachedLastUpdate) {
                result = true;
            }
        }
        return result;
    }

    public MenuIterator(final Menu menu) {
        this(menu, false);
    }

    /**
     * A null menu leaves an empty iterator: hasNext is false and numLevels stays 0.
     */
    public MenuIterator(final Menu menu, final boolean usePageElements) {
        this.numLevels = 0;
        this.menuElements = new Vector();
        this.elementsByComponentGUID = new Hashtable(0);
        this.elements = null;
        this.elementsIndex = -1;
        this.nextElement = null;
        this.pageIterators = null;
        this.hasPageElements = false;
        this.usePageElements = usePageElements;
        this.menusToCheck = new HashMap();
        if (menu == null) {
            return;
        }
        if (usePageElements) {
            this.hasPageElements = true;
        }
        // The root is the shared-menu context only when its own type is the shared-menu type;
        // otherwise the context stays null until a shared menu is met deeper down.
        final MenuItem sharedMenuParent = this.getSharedMenuParent(menu);
        this.parseMenu(menu, 0, sharedMenuParent, null, new MenuStack(menu, 0));
        this.elements = this.menuElements.elements();
        this.elementsIndex = -1;
        if (this.elements.hasMoreElements()) {
            this.nextElement = (MenuElement)this.elements.nextElement();
            ++this.elementsIndex;
            // The root is marked expanded so that next does not treat it as a collapsed submenu
            // and skip the whole tree.
            this.nextElement.setIsExpanded(true);
        }
        // Turns the deepest level index into a count; for example, elements at levels 0, 1 and 2
        // leave numLevels at 2 and this makes it 3.
        ++this.numLevels;
    }

    /**
     * Builds the page breakdown for one page-linked item: page at i_Level, panels at i_Level+1,
     * portlets at i_Level+2. The cursor is not primed here, so hasNext stays false until
     * resetIteration is called.
     */
    protected MenuIterator(final MenuItem i_LinkedPage, final String i_ParentID, final int i_Level) {
        this.numLevels = 0;
        this.menuElements = new Vector();
        this.elementsByComponentGUID = new Hashtable(0);
        this.elements = null;
        this.elementsIndex = -1;
        this.nextElement = null;
        this.pageIterators = null;
        this.hasPageElements = false;
        this.usePageElements = false;
        this.menusToCheck = new HashMap();
        this.addPageTypeElements(i_LinkedPage, i_ParentID, i_Level);
    }

    public boolean usePageElements() {
        return this.usePageElements;
    }

    /**
     * Adds the menu's own element, then its children in order, recursing into child menus. Only a
     * menu flagged as a submenu puts its children one level deeper; children of any other menu
     * share its level. The first shared-menu ancestor found is passed unchanged to all
     * descendants.
     */
    private void parseMenu(final Menu itemAsMenu, final int level, MenuItem parentSharedMenuID, final String parentID, final MenuStack menuStack) {
        parentSharedMenuID = this.getSharedMenuParent(itemAsMenu, parentSharedMenuID);
        this.addMenuElementForMenuItem(itemAsMenu, level, parentSharedMenuID, parentID, menuStack);
        this.menusToCheck.put(itemAsMenu.getUID(), new Long(itemAsMenu.getLastUpdate()));
        int newLevel = level;
        if (itemAsMenu.isSubMenu()) {
            newLevel = this.setLevel(level);
            // Records the submenu at its new level so that stacks cloned for its children include
            // it.
            menuStack.addMenuAtLevel(itemAsMenu, newLevel);
        }
        final Enumeration e = itemAsMenu.getMenuItems();
        while (e != null && e.hasMoreElements()) {
            final MenuItem item = (MenuItem)e.nextElement();
            if (MenuUtils.isMenu(item)) {
                this.parseMenu((Menu)item, newLevel, parentSharedMenuID, itemAsMenu.getUID(), menuStack);
            }
            else {
                this.addMenuElementForMenuItem(item, newLevel, parentSharedMenuID, itemAsMenu.getUID(), menuStack);
            }
        }
    }

    /**
     * An outer shared menu takes precedence over an inner one, because a non-null inherited value
     * is returned before the type check.
     */
    private MenuItem getSharedMenuParent(final Menu itemAsMenu, final MenuItem parentSharedMenuID) {
        if (parentSharedMenuID != null) {
            return parentSharedMenuID;
        }
        return this.getSharedMenuParent(itemAsMenu);
    }

    private MenuItem getSharedMenuParent(final Menu itemAsMenu) {
        return "menuitem_type_shared_menu".equals(itemAsMenu.getType()) ? itemAsMenu : null;
    }

    /**
     * For a parent at level 1 this returns 2 and makes numLevels at least 2.
     */
    private int setLevel(final int level) {
        final int newLevel = level + 1;
        if (this.numLevels < newLevel) {
            this.numLevels = newLevel;
        }
        return newLevel;
    }

    private boolean hasChildren(final MenuItem menuItem) {
        return MenuUtils.hasChildren(menuItem);
    }

    /**
     * Adds one element for a menu item to both the ordered list and the UID lookup.
     */
    private void addMenuElementForMenuItem(final MenuItem i_menuItem, final int level, final MenuItem sharedContext, final String parentID, final MenuStack menuStack) {
        final MenuElement menuElement = new MenuElement();
        menuElement.setType(i_menuItem.getType());
        menuElement.setIsExpanded(false);
        menuElement.setMenuItemStringID(i_menuItem.getStringID());
        menuElement.setIsMenu(i_menuItem instanceof Menu);
        menuElement.setLevel(level);
        if (sharedContext != null) {
            menuElement.setsharedMenuParentID(sharedContext.getUID());
        }
        menuElement.setParentID(parentID);
        menuElement.setIsSubMenu(MenuUtils.isSubMenu(i_menuItem));
        menuElement.setItemTitle(i_menuItem.getTitle());
        final MenuStack newStack = this.setUpClonedMenuStack(i_menuItem, menuStack, level);
        menuElement.setMenuStack(newStack);
        menuElement.setNumPrintingLevels(newStack.numLevels());
        this.menuElements.add(menuElement);
        this.elementsByComponentGUID.put(i_menuItem.getUID(), menuElement);
        // Only when page elements were requested does a page-linked item also get its nested page
        // iterator.
        if (this.hasPageElements && "linktype_page".equals(i_menuItem.getLinkType())) {
            final MenuItem document = menuElement.component();
            if (document != null) {
                // Keyed by the same component UID that getPageIterator later uses for lookup.
                this.getPageIterators().put(document.getUID(), new MenuIterator(i_menuItem, parentID, level));
            }
        }
    }

    private Hashtable getPageIterators() {
        if (this.pageIterators == null) {
            this.pageIterators = new Hashtable();
        }
        return this.pageIterators;
    }

    /**
     * Returns null when the element has no component or no page iterator was built for it, for
     * example when page elements were not requested.
     */
    public MenuIterator getPageIterator(final MenuElement i_element) {
        final MenuItem document = i_element.component();
        if (document != null) {
            return (MenuIterator)this.getPageIterators().get(document.getUID());
        }
        return null;
    }

    private void addPageTypeElements(final MenuItem i_menuItem, final String parentID, final int i_level) {
        // An item with no link reference adds no elements.
        if (StringUtils.isEmpty(i_menuItem.getLinkReference())) {
            return;
        }
        Page page = null;
        try {
            page = (Page)UIDRegistry.getInstance().getObjectFromUID(i_menuItem.getLinkReference());
        }
        catch (UIDException e) {
            return;
        }
        catch (ClassCastException ce) {
            // A link reference that resolves to something other than a Page is cleared on the menu
            // item itself; a UIDException leaves the reference unchanged.
            i_menuItem.setLinkReference(null);
            return;
        }
        // The page element is added as soon as the page resolves, even when its layout or module
        // set turns out to be missing.
        final MenuElement pageElement = this.createPageTypeMenuElement(i_menuItem, parentID, "type_page_element", i_level, page.getUID(), page.getTitle(), true, true, true);
        final PageLayout pl = page.getPageLayout();
        PageModuleSet pms = null;
        try {
            pms = page.getPageModuleSet();
        }
        catch (PageException e2) {
            MenuIterator.LOG.error("MenuIterator:addPageTypeElements:error getting PageModuleSet:e=" + e2.getMessage());
        }
        // Without a layout or module set, the iterator holds only the page element.
        if (pl == null || pms == null) {
            return;
        }
        final int divs = pl.getDividerCount();
        for (int d = 0; d < divs; ++d) {
            final int cells = pl.getCellCount(d);
            for (int c = 0; c < cells; ++c) {
                // Set inside the cell loop, so the page counts as having children as soon as any
                // cell exists.
                pageElement.setHasChildren(true);
                final String panelName = pl.getCellName(d, c);
                // Only the final cell of the final divider is flagged; with 2 dividers of 3 cells
                // each, that is only d=1, c=2.
                final boolean isLastPanel = d == divs - 1 && c == cells - 1;
                final MenuElement panelElement = this.createPageTypeMenuElement(i_menuItem, parentID, "type_panel_element", i_level + 1, page.getUID(), panelName, true, true, isLastPanel);
                final String[] portletUIDs = pms.getPortletUIDs(d, c);
                for (int mc = 0; portletUIDs != null && mc < portletUIDs.length; ++mc) {
                    final String portletUID = portletUIDs[mc];
                    Portlet portlet = null;
                    try {
                        portlet = (Portlet)PortletManager.getInstance().getObjectFromUID(portletUID);
                    }
                    catch (UIDException uidex) {
                        // Portlet UIDs that raise a UIDException are skipped without logging; a
                        // null lookup result is logged at debug level.
                        continue;
                    }
                    if (portlet == null) {
                        MenuIterator.LOG.debug("MenuIterator:addPageTypeElements:retrieved non-existant Portlet uid (" + portletUID + ")");
                    }
                    else {
                        panelElement.setHasChildren(true);
                        // The last-module flag comes from the position in portletUIDs.
                        final boolean isLastModule = mc == portletUIDs.length - 1;
                        this.createPageTypeMenuElement(i_menuItem, parentID, "type_module_element", i_level + 2, portlet.getUID(), portlet.getTitle(), false, false, isLastModule);
                    }
                }
            }
        }
    }

    /**
     * These elements are keyed by title rather than UID, which synchronizePageIterators relies on,
     * and they get no MenuStack.
     */
    private MenuElement createPageTypeMenuElement(final MenuItem i_menuItem, final String i_parentID, final String i_type, final int i_level, final String i_pageElementUID, final String i_itemTitle, final boolean i_isMenu, final boolean i_isSubMenu, final boolean i_isLastElement) {
        final MenuElement menuElement = new MenuElement();
        menuElement.setMenuItemStringID(i_menuItem.getStringID());
        menuElement.setParentID(i_parentID);
        menuElement.setIsMenu(i_isMenu);
        menuElement.setIsSubMenu(i_isSubMenu);
        menuElement.setType(i_type);
        menuElement.setIsExpanded(false);
        menuElement.setIsMenu(i_isMenu);
        menuElement.setLevel(i_level);
        menuElement.setItemUID(i_pageElementUID);
        menuElement.setItemTitle(i_itemTitle);
        menuElement.setIsLastItemOfType(i_isLastElement);
        this.menuElements.add(menuElement);
        this.elementsByComponentGUID.put(i_itemTitle, menuElement);
        return menuElement;
    }

    /**
     * The shared stack is changed here only by clipToLevel; all additions go to the clone. Each
     * element therefore owns its stack, and later work on the shared stack does not alter it.
     */
    private MenuStack setUpClonedMenuStack(final MenuItem itemAsMenuItem, final MenuStack currentMenuStack, final int level) {
        currentMenuStack.clipToLevel(level);
        final MenuStack clonedStack = currentMenuStack.getClone();
        clonedStack.addVisibleSubMenus(itemAsMenuItem);
        clonedStack.setMenuIDsToLevel(level);
        clonedStack.addMenuItemIDAtLevel(itemAsMenuItem.getStringID(), level);
        return clonedStack;
    }

    /**
     * Unlike the constructor, this does not mark the first element expanded; an empty list leaves
     * nextElement null.
     */
    public void resetIteration() {
        this.elements = this.menuElements.elements();
        this.elementsIndex = -1;
        if (this.elements.hasMoreElements()) {
            this.nextElement = (MenuElement)this.elements.nextElement();
            ++this.elementsIndex;
        }
        else {
            this.nextElement = null;
        }
    }

    /**
     * Leaves the shared enumeration and elementsIndex just past the returned element but does not
     * change nextElement; returns null when no element prints.
     */
    public MenuElement getFirstPrintingMenuElement() {
        this.elements = this.menuElements.elements();
        this.elementsIndex = -1;
        MenuElement candidateElement = null;
        while (this.elements != null && this.elements.hasMoreElements()) {
            candidateElement = (MenuElement)this.elements.nextElement();
            ++this.elementsIndex;
            if (this.isPrintingElement(candidateElement)) {
                return candidateElement;
            }
        }
        return null;
    }

    /**
     * Non-menu elements always print; a menu element prints only if its component resolves and the
     * menu either displays content or is a submenu.
     */
    private boolean isPrintingElement(final MenuElement element) {
        if (element.isMenu()) {
            final Menu menu = (Menu)element.component();
            if (menu == null || (!menu.displayContent() && !menu.isSubMenu())) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the returned element is a collapsed submenu, its deeper descendants are skipped. For
     * levels 0,1,2,2,1 with the element at index 1 collapsed, next returns it and queues index 4.
     */
    public MenuElement next() {
        final MenuElement currentElement = this.nextElement;
        this.nextElement = null;
        if (currentElement == null) {
            return null;
        }
        if (this.myChildrenAreHidden(currentElement)) {
            this.nextElement = this.findNextVisibleElement(currentElement);
        }
        else {
            // the enumeration is transient; rebuild it after deserialization
            if (this.elements == null) {
                this.elements = this.menuElements.elements();
                // Consumes elementsIndex+1 elements: with elementsIndex 2, three are skipped and
                // the next read yields index 3.
                for (int i = -1; i < this.elementsIndex; ++i) {
                    this.elements.nextElement();
                }
            }
            if (this.elements.hasMoreElements()) {
                this.nextElement = (MenuElement)this.elements.nextElement();
                ++this.elementsIndex;
            }
        }
        return currentElement;
    }

    /**
     * Matches by menu item string ID and returns the element just after the first match. Page
     * breakdown elements share their item's string ID, so the first match wins. No match, or a
     * match at the end, gives null.
     */
    public MenuElement getFollowingElement(final MenuElement i_element) {
        MenuElement result = null;
        Enumeration e = this.menuElements.elements();
        while (e.hasMoreElements()) {
            final MenuElement me = (MenuElement)e.nextElement();
            if (me.getMenuItemStringID().equals(i_element.getMenuItemStringID())) {
                break;
            }
        }
        if (e.hasMoreElements()) {
            result = (MenuElement)e.nextElement();
        }
        return result;
    }

    /**
     * The cursor stops just past the returned element, which next stores as nextElement.
     */
    private MenuElement findNextVisibleElement(final MenuElement subMenu) {
        MenuElement candididateChild = null;
        if (this.elements == null) {
            this.elements = this.menuElements.elements();
            for (int i = -1; i < this.elementsIndex; ++i) {
                this.elements.nextElement();
            }
        }
        if (!this.elements.hasMoreElements()) {
            return null;
        }
        candididateChild = (MenuElement)this.elements.nextElement();
        ++this.elementsIndex;
        while (this.elements.hasMoreElements() && candididateChild.getLevel() > subMenu.getLevel()) {
            candididateChild = (MenuElement)this.elements.nextElement();
            ++this.elementsIndex;
        }
        // Covers the case where the loop ended because the list ran out while still inside the
        // submenu's subtree.
        if (candididateChild.getLevel() > subMenu.getLevel()) {
            return null;
        }
        return candididateChild;
    }

    private boolean myChildrenAreHidden(final MenuElement element) {
        return element.isSubMenu() && !element.getIsExpanded();
    }

    public boolean hasNext() {
        return this.nextElement != null;
    }

    public MenuElement getMenuElementByComponentGUID(final String guid) {
        return (MenuElement)this.elementsByComponentGUID.get(guid);
    }

    public Enumeration getElements() {
        return this.menuElements.elements();
    }

    /**
     * Reports how many levels are visible when collapsed submenus hide their subtrees. For levels
     * 0,1(collapsed),2,1 the level 2 is ignored, the maximum is 1 and the result is 2; an empty
     * list gives 0.
     */
    public int numExpandedLevels() {
        int innerResult = -1;
        final Enumeration e = this.getElements();
        MenuElement menuElement = null;
        boolean recordLevel = true;
        int frozenLevel = 0;
        while (e != null && e.hasMoreElements()) {
            menuElement = (MenuElement)e.nextElement();
            // A level at or above the collapsed submenu's level means its subtree has ended.
            if (!recordLevel && menuElement.getLevel() <= frozenLevel) {
                recordLevel = true;
            }
            if (recordLevel) {
                if (menuElement.getLevel() > innerResult) {
                    innerResult = menuElement.getLevel();
                }
                if (this.myChildrenAreHidden(menuElement)) {
                    recordLevel = false;
                    frozenLevel = menuElement.getLevel();
                }
            }
        }
        return innerResult + 1;
    }

    public int numLevels() {
        return this.numLevels;
    }

    public int nextLevel() {
        if (this.nextElement != null) {
            return this.nextElement.getLevel();
        }
        return -1;
    }

    /**
     * The flag is ignored; this behaves the same as nextLevel().
     */
    public int nextLevel(final boolean p_usePageElements) {
        if (this.nextElement != null) {
            return this.nextElement.getLevel();
        }
        return -1;
    }

    public MenuElement peek() {
        return this.nextElement;
    }

    /**
     * After the first string-ID match, returns false if any later element has the same level, even
     * one beyond a shallower element. An element with no match gives true.
     */
    public boolean isLastMenuElementOnItsLevel(final MenuElement element) {
        Enumeration e = this.menuElements.elements();
        while (e.hasMoreElements()) {
            final MenuElement me = (MenuElement)e.nextElement();
            if (me.getMenuItemStringID().equals(element.getMenuItemStringID())) {
                break;
            }
        }
        while (e.hasMoreElements()) {
            final MenuElement nextElement = (MenuElement)e.nextElement();
            if (element.getLevel() == nextElement.getLevel()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first shallower element, so this is true when the element is last among its
     * parent's children. For levels 1(target),2,0,1 it returns true, where
     * isLastMenuElementOnItsLevel returns false.
     */
    public boolean isLastChildOnItsLevel(final MenuElement element) {
        Enumeration e = this.menuElements.elements();
        while (e.hasMoreElements()) {
            final MenuElement me = (MenuElement)e.nextElement();
            if (me.getMenuItemStringID().equals(element.getMenuItemStringID())) {
                break;
            }
        }
        while (e.hasMoreElements()) {
            final MenuElement nextElement = (MenuElement)e.nextElement();
            if (element.getLevel() == nextElement.getLevel()) {
                return false;
            }
            if (element.getLevel() > nextElement.getLevel()) {
                return true;
            }
        }
        return true;
    }

    /**
     * Copies expansion state from this iterator onto the matching elements of i_iter, matched by
     * component UID. For page-linked pairs it also copies into their page iterators.
     */
    public void synchronizeExpansionState(final MenuIterator i_iter) {
        final Enumeration e = i_iter.getElements();
        while (e.hasMoreElements()) {
            final MenuElement foreignElement = (MenuElement)e.nextElement();
            final MenuItem component = foreignElement.component();
            if (component == null) {
                continue;
            }
            final MenuElement myElement = (MenuElement)this.elementsByComponentGUID.get(component.getUID());
            if (myElement == null) {
                continue;
            }
            foreignElement.setIsExpanded(myElement.getIsExpanded());
            if (!"linktype_page".equals(foreignElement.component().getLinkType())) {
                continue;
            }
            final MenuIterator foreignPageIterator = i_iter.getPageIterator(foreignElement);
            final MenuIterator myPageIterator = this.getPageIterator(myElement);
            if (foreignPageIterator == null || myPageIterator == null) {
                continue;
            }
            this.synchronizePageIterators(myPageIterator, foreignPageIterator);
        }
    }

    /**
     * Page iterator elements are matched by title, because that is their lookup key.
     */
    private void synchronizePageIterators(final MenuIterator i_myIterator, final MenuIterator i_foreignIterator) {
        final Enumeration e = i_foreignIterator.getElements();
        while (e.hasMoreElements()) {
            final MenuElement foreignElement = (MenuElement)e.nextElement();
            final MenuElement myElement = i_myIterator.getMenuElementByComponentGUID(foreignElement.getItemTitle());
            if (myElement == null) {
                continue;
            }
            foreignElement.setIsExpanded(myElement.getIsExpanded());
        }
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError; used to fill menuIteratorClass for the
     * logger.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    static {
        LOG = new LogWrapper((MenuIterator.menuIteratorClass == null) ? (MenuIterator.menuIteratorClass = classForName("com.ixrotia.navigation.display.MenuIterator")) : MenuIterator.menuIteratorClass, "com.ixrotia.navigation.display");
    }

    static Class menuIteratorClass;
}
