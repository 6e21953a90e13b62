/*
 * Parses a menu-ref element of component.xml into the referenced menu's id plus nested menu-ref,
 * menu and menu-item configurations, building child configurations recursively while constructing.
 * After the children are parsed, menu items that declare no placement of their own are ordered by
 * document position through their before and after id lists. The getters hand out the parsed lists
 * directly.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.internal.consolemenu.ConsoleMenuManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>This class is responsible for parsing the <code>menu-ref</code> elements in 
 * the component.xml document.<p/>
 */
public class MenuRefConfig implements Serializable {

    private static final long serialVersionUID = 1;

    public static final String XML_ATTR_ID = "id";

    protected String id;
    protected ArrayList refs = null;
    protected ArrayList menus = null;
    protected ArrayList menuItems = null;

    /**
     * Constructor
     */
    public MenuRefConfig(Node menuRefNode) throws UnrecognizedNodeException {
        super();
        Element element = (Element) menuRefNode;
        // The id must be non-empty and already known to the console menu manager, so the
        // referenced menu has to be registered before this element is parsed; otherwise
        // construction fails.
        id = element.getAttribute(XML_ATTR_ID);
        if (StringUtils.isEmpty(id)) {
            throw new UnrecognizedNodeException("menu-ref doesn't have the id attribute in the xml.");
        }
        if (ConsoleMenuManager.getInstance().getConsoleMenuItem(id, null) == null) {
            throw new UnrecognizedNodeException("menu-ref has an invalid id attribute; no such menu exists.");
        }
        refs = new ArrayList(2);
        menus = new ArrayList(2);
        menuItems = new ArrayList(2);
        NodeList nodes = element.getChildNodes();
        // Children with other names, including whitespace text nodes, are skipped; a nested
        // menu-ref recurses into this constructor, so its checks apply at every level.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeName().equals("menu-ref")) {
                refs.add(new MenuRefConfig(node));
            } else if (node.getNodeName().equals("menu")) {
                menus.add(new MenuConfig(node));
            } else if (node.getNodeName().equals("menu-item")) {
                menuItems.add(new MenuItemConfig(node));
            }
        }
        // Set the before and after state on the MenuConfigs
        for (int i = 0; i < menuItems.size(); i++) {
            Object o = menuItems.get(i);
            if (o instanceof MenuConfig) {
                MenuConfig itemConfig = (MenuConfig) o;
                // Only items with both placement lists empty are ordered, and each gets the ids of
                // all items around it, whether those are positioned or not. For items A, B, C with
                // B unpositioned, B gets A in its after list and C in its before list.
                if (itemConfig.getPlaceBeforeMenuUID().isEmpty()
                    && itemConfig.getPlaceAfterMenuUID().isEmpty()) {
                    for (int j = 0; j < i; j++) {
                        itemConfig.getPlaceAfterMenuUID().add(((MenuItemConfig)(menuItems.get(j))).getID());
                    }
                    for (int k = i + 1; k < menuItems.size(); k++) {
                        itemConfig.getPlaceBeforeMenuUID().add(((MenuItemConfig)(menuItems.get(k))).getID());
                    }
                }
            }
        }
    }

    /*************************
     * Public Methods        *
     *************************/

    /**
     * Retrieve the ID of the Menu being referenced
     * @return java.lang.String
     */
    public String getID() {
        return id;
    }

    /**
     * Retrieve the List of MenuRefConfig objects.
     * @return java.util.List
     */
    public List getMenuRefs() {
        return refs;
    }

    /**
     * Retrieve the List of MenuConfig objects.
     * @return java.util.List
     */
    public List getMenus() {
        return menus;
    }

    /**
     * Retrieve the List of MenuItemConfig objects.
     * @return java.util.List
     */
    public List getMenuItems() {
        return menuItems;
    }

}
