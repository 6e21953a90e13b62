/*
 * Reads a menu item's expand/collapse state from the request parameter named by the item's ID and
 * returns it unchanged, without checking it against EXPANDED or COLLAPSED.
 */
package com.garderen.portal.website.admin.internal.consolemenu;

import com.garderen.portal.website.admin.external.control.AdminRequest;

public class DefaultConsoleMenuRequestState implements ConsoleMenuRequestState {
	protected AdminRequest request;

	/**
	 * Constructor
	 */
	public DefaultConsoleMenuRequestState(AdminRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("request parameter cannot be null");
		}
		this.request = request;
	}

	public String getExpandedState(String menuItemID) {
		return request.getParameter(menuItemID);
	}
}
