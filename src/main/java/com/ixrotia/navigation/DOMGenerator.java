/*
 * Turns a tree of menus and menu items into DOM elements, created from the inherited document and
 * appended under the inherited fragment. visitMenuItem is the entry point: it picks a "menu" or
 * "menu-item" element for the top item, then visitMenu recurses through nested menus under a
 * "child-list" element while visitLeaf fills in non-menu items. Every element gets type, uid,
 * string-id, settings-uid, site-uid and color children, using the site UID given at construction.
 * Parent-uid and position are added only when they can be resolved; a failed position lookup is
 * logged as a warning and the element is kept without it.
 */
package com.ixrotia.navigation;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator {
    /**
     * The class object is looked up by name once and cached in domGeneratorClass before the logger
     * is built; classForName turns a missing class into NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper((DOMGenerator.domGeneratorClass == null) ? (domGeneratorClass = classForName("com.ixrotia.navigation.DOMGenerator")) : DOMGenerator.domGeneratorClass, "com.ixrotia.navigation");
    

    /**
     * Element names of the generated XML; visitMenu and visitLeaf write their children in a fixed
     * order using these names.
     */
    public static final String MENU_LIST_NODE = "menu-list";
    public static final String MENU_NODE = "menu";
    public static final String MENU_ITEM_NODE = "menu-item";
    public static final String CHILD_LIST_NODE = "child-list";
    public static final String TYPE_NODE = "type";
    public static final String UID_NODE = "uid";
    public static final String STRING_ID_NODE = "string-id";
    public static final String SUB_MENU_NODE = "sub-menu";
    public static final String SETTINGS_UID_NODE = "settings-uid";
    public static final String SITE_UID_NODE = "site-uid";
    public static final String COLOR_NODE = "color";
    public static final String PARENT_UID_NODE = "parent-uid";
    public static final String POSITION_NODE = "position";

    /**
     * Written into every site-uid element and passed to getColor, so each color is resolved for
     * this one site.
     */
    private String siteUID;

    public DOMGenerator (Document doc, String siteUID, DeploymentLogger logger) {
	super(doc, logger);
	this.siteUID = siteUID;
    }

    private String getSiteUID () {
	return siteUID;
    }

    /**
     * The top element goes straight into the fragment; a top-level menu is visited with no
     * containing menu, so it never gets a position element.
     */
    public void visitMenuItem (MenuItem menuItem) {
	if (MenuUtils.isMenu(menuItem)) {
	    Element menuNode = document.createElement(MENU_NODE);
	    fragment.appendChild(menuNode);
	    visitMenu(menuNode, (Menu)menuItem, null);
	} else {
	    Element menuItemNode = document.createElement(MENU_ITEM_NODE);
	    fragment.appendChild(menuItemNode);
	    visitLeaf(menuItemNode, menuItem);
	}
    }

    /** Make a visitMenu node with a list of child nodes **/
    private void visitMenu (Element menu, Menu currentParentMenu, Menu currentMenu) {
	// currentParentMenu is the menu being written and currentMenu is the menu that contains it, or
	// null at the top level.
	Element typeNode = document.createElement(TYPE_NODE);
	typeNode.appendChild(document.createTextNode(currentParentMenu.getType()));
	menu.appendChild(typeNode);

	typeNode = document.createElement(UID_NODE);
	typeNode.appendChild(document.createTextNode(currentParentMenu.getUID()));
	menu.appendChild(typeNode);

	typeNode = document.createElement(STRING_ID_NODE);
	typeNode.appendChild(document.createTextNode(currentParentMenu.getStringID()));
	menu.appendChild(typeNode);

	// sub-menu is an empty marker element, present only for sub-menus.
	if (currentParentMenu.isSubMenu()) {
	    menu.appendChild(document.createElement(SUB_MENU_NODE));
	}

	typeNode = document.createElement(SETTINGS_UID_NODE);
	typeNode.appendChild(document.createTextNode(currentParentMenu.getSettings().getUID()));
	menu.appendChild(typeNode);

	typeNode = document.createElement(SITE_UID_NODE);
	typeNode.appendChild(document.createTextNode(getSiteUID()));
	menu.appendChild(typeNode);

	typeNode = document.createElement(COLOR_NODE);
	typeNode.appendChild(document.createTextNode(currentParentMenu.getColor(getSiteUID())));
	menu.appendChild(typeNode);
	
	if (currentMenu != null) {
	    try {
		// The position of this menu is looked up in its containing menu; if getPosition throws,
		// the new element is never appended and a warning is logged instead.
		typeNode = document.createElement(POSITION_NODE);
		typeNode.appendChild(document.createTextNode(Integer.toString(currentMenu.getPosition(currentParentMenu.getUID()))));
		menu.appendChild(typeNode);
	    } catch (MenuException me) {
		getLogger().log(DeploymentLogger.WARNING, "MenuItems", currentParentMenu.getTitle(), new FormattableString(currentParentMenu.getTitle(), Locale.US), new FormattableString("Unable to resolve menu position", Locale.US));		
	    }
	}

	if (currentParentMenu.getParentID() != null) {
	    typeNode = document.createElement(PARENT_UID_NODE);
	    typeNode.appendChild(document.createTextNode(currentParentMenu.getParentID()));
	    menu.appendChild(typeNode);
	}
	
	// child-list is always appended, so a menu with no items still gets an empty child-list.
	Element childListNode = document.createElement(CHILD_LIST_NODE);
	menu.appendChild(childListNode);
	
	// Children are written in enumeration order. For example, menu A holding menu B holding item C
	// gives A in the fragment, B in A's child-list with its position taken from A, and C in B's
	// child-list.
	Enumeration children = currentParentMenu.getMenuItems();
	while (children.hasMoreElements()) {
	    MenuItem child = (MenuItem)children.nextElement();
	    if (MenuUtils.isMenu(child)) {
		Element childNode = document.createElement(MENU_NODE);
		childListNode.appendChild(childNode);
		visitMenu(childNode, (Menu)child, currentParentMenu);
	    } else {
		Element childNode = document.createElement(MENU_ITEM_NODE);
		childListNode.appendChild(childNode);
		visitLeaf(childNode, child);
	    }
	}
	// Logged only after all children are written, so each child's success entry comes before its
	// parent's.
	getLogger().logSuccess("Menus", currentParentMenu.getTitle(), new FormattableString(currentParentMenu.getTitle(), Locale.US));
    }

    /** Make a menu item */
    private void visitLeaf (Element menuItemElement, MenuItem menuItem) {
	// Writes the same fields as visitMenu but without sub-menu or child-list.
	Element typeNode = document.createElement(TYPE_NODE);
	typeNode.appendChild(document.createTextNode(menuItem.getType()));
	menuItemElement.appendChild(typeNode);
	
	typeNode = document.createElement(UID_NODE);
	typeNode.appendChild(document.createTextNode(menuItem.getUID()));
	menuItemElement.appendChild(typeNode);
	
	typeNode = document.createElement(STRING_ID_NODE);
	typeNode.appendChild(document.createTextNode(menuItem.getStringID()));
	menuItemElement.appendChild(typeNode);

	typeNode = document.createElement(SETTINGS_UID_NODE);
	typeNode.appendChild(document.createTextNode(menuItem.getSettings().getUID()));
	menuItemElement.appendChild(typeNode);

	typeNode = document.createElement(SITE_UID_NODE);
	typeNode.appendChild(document.createTextNode(getSiteUID()));
	menuItemElement.appendChild(typeNode);

	typeNode = document.createElement(COLOR_NODE);
	typeNode.appendChild(document.createTextNode(menuItem.getColor(getSiteUID())));
	menuItemElement.appendChild(typeNode);


	// Unlike menus, a leaf finds its position through its parent ID, so no position is attempted
	// when the parent ID is null.
	if (menuItem.getParentID() != null) {
	    typeNode = document.createElement(PARENT_UID_NODE);
	    typeNode.appendChild(document.createTextNode(menuItem.getParentID()));
	    menuItemElement.appendChild(typeNode);

	    try {
		// A UIDException and a MenuException get different warnings; in both cases the parent-uid
		// element already appended stays and only position is left out.
		Menu parentMenu = (Menu) UIDRegistry.getInstance().getObjectFromUID(menuItem.getParentID());
		typeNode = document.createElement(POSITION_NODE);
		typeNode.appendChild(document.createTextNode(Integer.toString(parentMenu.getPosition(menuItem.getUID()))));
		menuItemElement.appendChild(typeNode);		
	    } catch (UIDException uiide) {
		getLogger().log(DeploymentLogger.WARNING, "MenuItems", menuItem.getTitle(), new FormattableString(menuItem.getTitle(), Locale.US), new FormattableString("Unable to resolve parentID", Locale.US));
	    } catch (MenuException me) {
		getLogger().log(DeploymentLogger.WARNING, "MenuItems", menuItem.getTitle(), new FormattableString(menuItem.getTitle(), Locale.US), new FormattableString("Unable to resolve menu position", Locale.US));		
	    }

	}
	
	getLogger().logSuccess("MenuItems", menuItem.getTitle(), new FormattableString(menuItem.getTitle(), Locale.US));
    }





	/**
	 * Wraps the checked ClassNotFoundException in an Error so it can be called from a static field
	 * initializer.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (final ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
        
	/**
	 * Holds null until the LOG initializer fills it.
	 */
	static Class domGeneratorClass;
}
