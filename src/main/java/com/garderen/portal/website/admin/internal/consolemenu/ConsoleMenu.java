package com.garderen.portal.website.admin.internal.consolemenu;

import com.garderen.portal.website.admin.external.control.AdminContext;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so implementations must keep only serializable state. updateState changes
 * expansion flags, while getMenuItems only reads and filters by context.
 */
public interface ConsoleMenu extends Serializable {

    /**
     * Updates the state of this menu hierarchy based on the given request state.
     * This updating includes which menu items have been expanded
     * or collapsed.
     * @param reqState the ConsoleMenuRequestState of the current request
     * @param context the current AdminContext object
     */
    public void updateState(ConsoleMenuRequestState reqState, AdminContext context);

    /**
     * Retrieves the menu items at the top of this Console Menu.  The
     * visibility of the items will be determined using the information
     * from the given AdminContext.
     * @param context the current AdminContext object
     * @return a List of the top-level ConsoleMenuItem objects for this menu.
     */
    public List getMenuItems(AdminContext context);

}
