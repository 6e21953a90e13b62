/*
 * Public mutable fields passed together to MenuItemNode; its constructor reads iterator,
 * menuElement and pageURL to set a node's level, selection and page URL.
 */
package com.ixrotia.common.website;

import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.display.MenuElement;
import com.ixrotia.navigation.display.MenuIterator;
import com.garderen.portal.log.LogWrapper;

import java.util.List;

public class MenuItemParams {
	private static final LogWrapper LOG = new LogWrapper(MenuItemParams.class, "com.ixrotia.common.website");
	public int startLevel;
	public int endLevel;
	public String target;
	public List repressView;
	public List allLevels;
	public MenuElement menuElement;
	public MenuIterator iterator;
	public String pageURL;
	public Menu baseMenu;
}
