package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Menu configuration read from a menu element of the xml.
 */
public class MenuConfig implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String XML_ELE_PLACE_AFTER = "place-after";
	public static final String XML_ELE_PLACE_BEFORE = "place-before";
	public static final String XML_ELE_ACCESS = "access";
	public static final String XML_ELE_ID = "id";
	
	public static final String XML_ATTR_ID = "id";
	public static final String XML_ATTR_TITLE = "title";
	public static final String XML_ATTR_I18N_KEY = "i18n-key";
	
	public static final String XML_ATTR_SERVER_CONSOLE = "server-console";
	public static final String XML_ATTR_DELEGATED_SERVER_CONSOLE = "delegated-server-console";
	public static final String XML_ATTR_SITE_CONSOLE = "site-console";
	public static final String XML_ATTR_DELEGATE_SITE_CONSOLE = "delegated-site-console";
	public static final String XML_ATTR_TEAMSPACE_CONSOLE = "teamspace-console";
	
	protected String id;
	protected String title;
	protected String i18n_key;
	protected ArrayList placeAfterIDs = null;
	protected ArrayList placeBeforeIDs = null;
	protected boolean viewableByServerAdmin = false;
	protected boolean viewableByDelegatedServerAdmin = false;
	protected boolean viewableBySiteAdmin = false;
	protected boolean viewableByDelegatedSiteAdmin = false;
	protected boolean viewableByTeamspaceAdmin = false;
	protected ArrayList menus = null;
	protected ArrayList menuItems = null;
	
    /**
     * id, title and i18n-key are all required and are checked in that order. The first one missing
     * aborts with UnrecognizedNodeException.
     */
    MenuConfig(Node menuNode) throws UnrecognizedNodeException {
        
        Element element = (Element)menuNode;
        // id
        id = element.getAttribute(XML_ATTR_ID);
        if (StringUtils.isEmpty(id)) {
            
            throw new UnrecognizedNodeException("menu doesn't have the " 
                + XML_ATTR_ID + " attribute in the xml.");
        }
        // title
        title = element.getAttribute(XML_ATTR_TITLE);
        if (StringUtils.isEmpty(title)) {
            
            throw new UnrecognizedNodeException("menu doesn't have the " 
                + XML_ATTR_TITLE + " attribute in the xml.");
        }
        // i18n-key
        i18n_key = element.getAttribute(XML_ATTR_I18N_KEY);
        if (StringUtils.isEmpty(i18n_key)) {
            
            throw new UnrecognizedNodeException("menu doesn't have the " 
                + XML_ATTR_I18N_KEY + " attribute in the xml.");
        }
        // create the list of menus
        menus = new ArrayList(2);  
        // create the place-after/place-before lists
        placeBeforeIDs = new ArrayList(2);
        // All four lists exist before any child is read, so the getters never return null, even
        // for a menu with no children.
        placeAfterIDs = new ArrayList(2);
        // create the menu item list
        menuItems = new ArrayList(2);
        
        // process the child elements
        NodeList nodes = element.getChildNodes(); 
        // Only direct children are examined, and text, comments and unknown element names are
        // skipped. A nested menu is parsed recursively, so an error in it aborts this menu too.
        for (int i = 0; i < nodes.getLength(); i++) {
    
            Node node = nodes.item(i);
            if (node.getNodeName().equals(XML_ELE_PLACE_AFTER)) {
                // place-after
                NodeList idList = ((Element)node).getElementsByTagName(XML_ELE_ID);
                // getElementsByTagName matches id elements at any depth below place-after or
                // place-before, not only direct children.
                for (int j = 0; j < idList.getLength(); j++) {
                    
                    Node idNode = idList.item(j);
                    String menuid = DOMUtils.getContents(idNode);
                    // Blank ids are dropped, but duplicate ids are kept.
                    if (menuid != null && menuid.length() != 0) 
                        placeAfterIDs.add(menuid);
                }
            } else if (node.getNodeName().equals(XML_ELE_PLACE_BEFORE)) {
                // place-before
                NodeList idList = ((Element)node).getElementsByTagName(XML_ELE_ID);
                for (int j = 0; j < idList.getLength(); j++) {
                    
                    Node idNode = idList.item(j);
                    String menuid = DOMUtils.getContents(idNode);
                    if (menuid != null && menuid.length() != 0) 
                        placeBeforeIDs.add(menuid);
                }
            } else if (node.getNodeName().equals(XML_ELE_ACCESS)) {
                // access
                Element accessEl = (Element)node;
                // Only "yes", in any letter case, grants access, and an absent attribute or any
                // other value gives false. A later access element overwrites all five flags set by
                // an earlier one.
                viewableByServerAdmin  = (StringUtils.isEmpty(accessEl.getAttribute(XML_ATTR_SERVER_CONSOLE)) ? false : "yes".equals(accessEl.getAttribute(XML_ATTR_SERVER_CONSOLE).toLowerCase()));
                viewableByDelegatedServerAdmin = (StringUtils.isEmpty(accessEl.getAttribute(XML_ATTR_DELEGATED_SERVER_CONSOLE)) ? false : "yes".equals(accessEl.getAttribute(XML_ATTR_DELEGATED_SERVER_CONSOLE).toLowerCase()));
                viewableBySiteAdmin  = (StringUtils.isEmpty(accessEl.getAttribute(XML_ATTR_SITE_CONSOLE)) ? false : "yes".equals(accessEl.getAttribute(XML_ATTR_SITE_CONSOLE).toLowerCase()));
                viewableByDelegatedSiteAdmin = (StringUtils.isEmpty(accessEl.getAttribute(XML_ATTR_DELEGATE_SITE_CONSOLE)) ? false : "yes".equals(accessEl.getAttribute(XML_ATTR_DELEGATE_SITE_CONSOLE).toLowerCase()));
                viewableByTeamspaceAdmin = (StringUtils.isEmpty(accessEl.getAttribute(XML_ATTR_TEAMSPACE_CONSOLE)) ? false : "yes".equals(accessEl.getAttribute(XML_ATTR_TEAMSPACE_CONSOLE).toLowerCase()));
            } else if (node.getNodeName().equals("menu")) {
                // a menu of menu items
                menus.add(new MenuConfig(node));
            } else if (node.getNodeName().equals("menu-item")) {
                // a menu item
                menuItems.add(new MenuItemConfig(node));
            }      
        }
        
        // Entries without place-before/place-after get them filled in from their
        // position in the menu item list, so the order given in the xml is kept.
        for (int i = 0; i < menuItems.size(); i++) {
            Object o = menuItems.get(i);
            if (o instanceof MenuConfig) {
                MenuConfig itemConfig = (MenuConfig)o;
                if (itemConfig.getPlaceBeforeMenuUID().isEmpty() && itemConfig.getPlaceAfterMenuUID().isEmpty()) {
                    // update place-after to include all the menus before this one
                    for (int j = 0; j < i; j++) {
                        itemConfig.getPlaceAfterMenuUID().add(((MenuItemConfig)menuItems.get(j)).getID());
                    }
                    // update place-before to include all the menus after it
                    for (int k = i + 1; k < menuItems.size(); k++) {
                        itemConfig.getPlaceBeforeMenuUID().add(((MenuItemConfig)menuItems.get(k)).getID());
                    }
                }
            }
        }
    } // MenuConfig(Node menuNode) 

    public String getID() {
    	return id;
    }
    
    public String getTitle() {
    	return title;
    }
    
    public String getI18nKey() {
    	return i18n_key;
    }
    
	/**
	 * Returns a List containing all of the <string> UID elements that this 
	 * MenuConfig is listed as being displayed after. 
	 * <b>Never</b> returns <code>null</code>; if this tag
	 * contains no elements, the list will be empty.
	 */
	public List getPlaceAfterMenuUID() {
        
		// Returns the live internal list, so changes made by callers alter this config.
		return placeAfterIDs;
    }

	/**
	 * Returns a List containing all of the <string> UID elements that this 
	 * MenuConfig is listed as being displayed before. 
	 * 
	 * <b>Never</b> returns <code>null</code>; if this tag
	 * contains no elements, the list will be empty.
	 */
	public List getPlaceBeforeMenuUID() {
        
		// Returns the live internal list, so changes made by callers alter this config.
		return placeBeforeIDs;
    }
	
	/**
	 * Returns true if the menu is viewable in the Server level admin console
	 */
	public boolean isViewableByServerAdmin() {
		return viewableByServerAdmin;
	}
	
	/**
	 * Returns true if this menu is viewable in the Delegated admin console
	 */
	public boolean isViewableByDelegatedServerAdmin() {
		return viewableByDelegatedServerAdmin;
	}
	
	/**
	 * Returns true if this menu is viewable in the Site admin console
	 */
	public boolean isViewableBySiteAdmin() {
		return viewableBySiteAdmin;
	}
	
	/**
	 * Returns true if this menu is viewable in the Delegated Site admin console
	 */
	public boolean isViewableByDelegatedSiteAdmin() {
		return viewableByDelegatedSiteAdmin;
	}
	
	/**
	 * Returns true if this menu is viewable in the Teamspace admin console
	 */
	public boolean isViewableByTeamspaceAdmin() {
		return viewableByTeamspaceAdmin;
	}
	
	/**
	 * Returns a List containing all of the <c>MenuConfig</c>s
	 * in this <c>MenuConfig</c>.
	 * <br><b>Never</b> returns <code>null</code>; if this tag
	 * contains no elements, the list will be empty.
	 * 
	 * @return menu config list
	 */
	public List getMenus() {
        
        // Returns the live internal list, so changes made by callers alter this config.
        return menus;
    }
	 
	/**
	 * Returns a List containing all of the <c>MenuItemConfig</c>s
	 * in this <c>MenuConfig</c>.
	 * <br><b>Never</b> returns <code>null</code>; if this tag
	 * contains no elements, the list will be empty.
	 * 
	 * @return menu item config list
	 */
	public List getMenuItems() {
        
        // Returns the live internal list, so changes made by callers alter this config.
        return menuItems;
    }
}
