/*
 * Rejects every shared menu, given either as a MenuElement or as a bare MenuItem, and accepts
 * everything else. Before rejecting one, it stores the menu's parent ID in the request's session
 * under the menu's UID, preferring the element's parent ID over the item's own.
 */
package com.ixrotia.navigation.display;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;

/**
 * This filter filters out shared menus. It also remembers shared menu's parent ID.
 * 
 */
public class NavBlockItemFilter implements Filter {

    private AdminRequest req = null;

    public NavBlockItemFilter(AdminRequest req)
    {
        this.req = req;
    }

    public boolean accept(Object obj)
    {
		MenuElement menuElement = null;
        MenuItem menuItem = null;
		if(obj instanceof MenuElement){
			menuElement = (MenuElement)obj;
			menuItem = menuElement.component();
		} else{
			menuItem = (MenuItem)obj;
		}

        if (MenuUtils.isSharedMenu(menuItem))
        {
			if(menuElement != null && menuElement.getParentID() != null){
				req.getSession().setAttribute(menuItem.getUID(), menuElement.getParentID());	
			} else {
				// If neither source has a parent ID, nothing is stored, and any earlier session
				// value for that UID stays in place.
				if(menuItem.getParentID() != null)
					req.getSession().setAttribute(menuItem.getUID(), menuItem.getParentID());
			}
            
            return false;
        }

        return true;
    }
}
