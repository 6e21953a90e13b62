package com.ixrotia.navigation.display;

import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.MenuUtils;

import java.io.Serializable;

/**
 *
 * Temporary, transient object used for display.
 */
public class MenuElement implements Serializable {

    /**
     * Kept fixed so serialized elements stay readable after compatible changes.
     */
    private static final long serialVersionUID = -7416392666899128648L;

    public static final String TYPE_PAGE_ELEMENT = "type_page_element";

    public static final String TYPE_PANEL_ELEMENT = "type_panel_element";

    public static final String TYPE_MODULE_ELEMENT = "type_module_element";

    private String type;

    private boolean isExpanded = false;

    private boolean subMenu = false;

    private String itemUID = null;

    private String itemTitle = null;

    private boolean isLastItemOfType = false;

    private boolean hasChildren = false;

    private int level;

    private boolean isMenu;

    private String sharedMenuParentID;

    private String parentID;

    private String menuItemStringID;

    private int numPrintingLevels = 0;
    
    private MenuStack menuStack;

    /**
     * Package-private, so only classes in this package create elements.
     */
    MenuElement() {
    }
    
    /**
     * Gets the item UID.
     * @return the item UID
     */
    public String getItemUID() {
        return itemUID;
    }

    /**
     * Sets the item UID
     * @param uid
     */
    public void setItemUID(String uid) {
        itemUID = uid;
    }    
    
    public String getItemTitle(){
        return this.itemTitle;
    }
    
    public void setItemTitle(String title) {
        this.itemTitle = title;
    }

    /**
     * Returns if this is the last item of its type in this display level
     * 
     * @return boolean indicating if the last item of this MenuElement type for this display level
     */
    public boolean isLastItemOfType() {
        return isLastItemOfType;
    }

    /**
     * sets the isLastItemOfType field.
     * 
     * @param _isLastItemOfType the boolean to set
     */
    public void setIsLastItemOfType(boolean _isLastItemOfType){
        isLastItemOfType = _isLastItemOfType;
    }
    
    /**
     * Sets the number of dots on the left of the MenuElement to make up for this depth in the structure
     * 
     * @param _printingLevels
     */
    public void setNumPrintingLevels(int _printingLevels) {
        numPrintingLevels = _printingLevels;
    }
    
    /**
     * Returns the number of dots printed to the left of the MenuElement.  Each dot indicates a number of levels under the root
     * 
     * @return Returns the number of dots printed to the left of the MenuElement.  Each dot indicates a number of levels under the root
     */
    public int getNumPrintingLevels(){
        return numPrintingLevels;
    }
    
    public void setMenuStack(MenuStack menuStack){
        this.menuStack = menuStack;
    }
    
    public MenuStack getMenuStack() {
    	return menuStack;
    }

    /**
     * Gets the UID: the menuItemStringID, with the item title appended for panels.
     */
    public String getUID() {
        // A null type throws NullPointerException here. Only panel elements get ":" and the title
        // appended, so the same string ID with type page gives "abc" and with type panel and title
        // "Home" gives "abc:Home". A null string ID or title becomes the text "null".
        return getMenuItemStringID() + (type.equals(MenuElement.TYPE_PANEL_ELEMENT) ? ":" + itemTitle : "");
    }


    /**
	 * @return Returns the menuItemStringID.
	 */
	public String getMenuItemStringID() {
		return menuItemStringID;
	}
	/**
	 * @param _menuItemStringID The menuItemStringID to set.
	 */
	public void setMenuItemStringID(String _menuItemStringID) {
		menuItemStringID = _menuItemStringID;
	}
	/**
	 * @return Returns the sharedMenuParentID.
	 */
	public String getSharedMenuParentID() {
		return sharedMenuParentID;
	}
	/**
	 * @param _sharedMenuParentID The sharedMenuParentID to set.
	 */
	public void setsharedMenuParentID(String _sharedMenuParentID) {
		sharedMenuParentID = _sharedMenuParentID;
	}
	/**
	 * @return Returns the parentID.
	 */
	public String getParentID() {
		return parentID;
	}
	/**
	 * @param _parentID The parentID to set.
	 */
	public void setParentID(String _parentID) {
	    parentID = _parentID;
	}
	
	/**
	 * Returns the type of the MenuElement.
	 * @return static string depending if it is a page type or panel type
	 */
    public String getType() {
        return type;
    }

    public void setType(String entry) {
        type = entry;
        
    }    
    
    /**
     * Returns if this element has children.
     * @return boolean true if it is a branch item, false if it is a leaf
     */
    public boolean getHasChildren() {
    	// Page, panel and module elements report the stored flag set through setHasChildren. Every
    	// other type, including a null type, asks MenuUtils about the item that component()
    	// resolves.
    	if (MenuElement.isPageType(this)){
    		return hasChildren;
    	}else{
    		return MenuUtils.hasChildren(this.component());
    	}
        
    }

    protected void setHasChildren(boolean _hasChildren) {
        hasChildren = _hasChildren;
    }  
    
    /**
     * Whether it is expanded or not
     * @return true if it is expanded, false if it is collapsed
     */
    public boolean getIsExpanded() {
        return isExpanded;
    }    
    
    public void setIsExpanded(boolean expanded) {
        isExpanded = expanded;
    }    
    
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * returns the level in the navigation.
     * 
     * @return int level in navigation
     */
    public int getLevel() {
        return level;
    }

    /**
     * used by the display
     * @return true if this element refers to a menu
     */
    public boolean isMenu() {
        return isMenu;
    }

    /**
     * Internal navigation method, sets isMenu.
     * @param isMenu
     */
    public void setIsMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }

    /**
     * Internal method, used for navigation building.
     * @return true if this is a submenu
     */
    public boolean isSubMenu() {
        return subMenu;
    }

    /**
     * Internal method, used for navigation building.
     * @param isMenu
     */
    public void setIsSubMenu(boolean isMenu) {
        this.subMenu = isMenu;
    }

    /**
     * Gets the Menu at the given level of the menu stack, or null if there is none.
     */
    public Menu getMenuForLevel(int _level) {
        // menuStack must be set before this is called. A level with no menu ID returns null
        // without a lookup.
        String menuStringID = this.menuStack.getMenuIDAtLevel(_level);

        if (menuStringID == null) return null;

        return MenuManager.getInstance().getMenuByStringID(menuStringID);
    }

    /**
     * Method to retrieve tree id for a given level.
     * 
     * @param _level
     * @return the id for a given level.  If the level is less than 0, it returns null.
     */
    public String getMenuItemIDForLevel(int _level) {
        // Negative levels return before menuStack is touched, so they work even with no stack set.
        if (_level < 0) {
            return null;
        }
        return this.menuStack.getMenuItemIDAtLevel(_level);
    }
    
    
    /**
     * Returns the Menu if this MenuElement refers to a menu, otherwise the MenuItem
     * looked up in its parent menu.
     */
    public MenuItem component() {
        // A menu is found by its string ID. If this element is not a menu, or no menu has that
        // string ID, the item is looked up inside its parent menu instead.
        if (this.isMenu()){
            Menu menu = MenuManager.getInstance().getMenuByStringID(this.getMenuItemStringID());
            if (menu!=null) {
                return menu;
            }
        }
        
        if (this.getParentID()==null) return null;
        // parentID is resolved with getMenuByID, not by string ID, so it must hold the parent
        // menu's ID.
        Menu menu = MenuManager.getInstance().getMenuByID(this.getParentID());
        if (menu==null) return null;
        
        return menu.getMenuItemByStringID(this.getMenuItemStringID());
    }
    
    /**
     * Gets the menu containing the item, either the Menu or the Navigation Block which this 
     * MenuElement references
     */
    public MenuItem getSharedContext() {
    	if (this.getSharedMenuParentID() == null) return null;
    	// Resolved with getMenuByID, like parentID. Returns null when no shared parent is set or
    	// no menu has that ID.
    	return MenuManager.getInstance().getMenuByID(this.getSharedMenuParentID());
    }
    
    /**
     * True only for the three TYPE_ constants. A null element or a null or unknown type gives
     * false.
     */
    static public boolean isPageType(MenuElement item){
        if(item == null){
            return false;
        }
        String type = item.getType();
        
        if(TYPE_MODULE_ELEMENT.equals(type) || TYPE_PAGE_ELEMENT.equals(type) || TYPE_PANEL_ELEMENT.equals(type)){
            return true;
        }
        
        return false;
    }

}
