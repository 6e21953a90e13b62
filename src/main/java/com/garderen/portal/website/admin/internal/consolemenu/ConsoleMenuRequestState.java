package com.garderen.portal.website.admin.internal.consolemenu;

/**
 * Interface used to determine expand/collapse state of menu items rooted
 * by the calling menu item's ID.
 */
public interface ConsoleMenuRequestState {
	public static final String EXPANDED = "expanded";
	public static final String COLLAPSED = "collapsed";

	/**
	 * Returns the expand/collapse state for an individual menu item that
	 * has another console menu item as its root.
	 * 
	 * @param  menuItemID
	 */
	public String getExpandedState(String menuItemID);
}
