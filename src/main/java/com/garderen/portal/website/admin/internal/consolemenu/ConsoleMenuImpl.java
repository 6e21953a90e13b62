package com.garderen.portal.website.admin.internal.consolemenu;

import com.garderen.portal.website.admin.external.control.AdminContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConsoleMenuImpl implements ConsoleMenu{

    private static final long serialVersionUID = 1;

    protected List menuItems;

    protected ConsoleMenuImpl(List menuItems){
        // A null list becomes an empty one. A non-null list is kept as given, not copied, so later
        // changes by the caller show up here.
        this.menuItems = (menuItems == null) ? new ArrayList(1) : menuItems;
    }

    /**
     * Updates the state of this menu hierarchy based on the given request state.
     * This updating includes which menu items have been expanded
     * or collapsed.
     * @param reqState the ConsoleMenuRequestState of the current request
     * @param adminContext the current AdminContext object
     */
    public void updateState(ConsoleMenuRequestState reqState, AdminContext adminContext){
        Iterator iterator = this.menuItems.iterator();
        while (iterator.hasNext()) {
            // Every top-level element must be a ConsoleMenuItemImpl, or this cast throws
            // ClassCastException.
            updateState(reqState, adminContext, (ConsoleMenuItemImpl)iterator.next());
        }
    }

    /**
     * Updates the state of the current ConsoleMenuItem and its children.
     */
    private void updateState(ConsoleMenuRequestState reqState,
            AdminContext adminContext, ConsoleMenuItemImpl menuItem) {
        // Only "expanded" or "collapsed" change the flag. Any other value, including null, leaves
        // the current state as it is.
        String newExpansionState = reqState.getExpandedState(menuItem.getID());
        if ("expanded".equals(newExpansionState)) {
            menuItem.setExpanded(true);
        }else if ("collapsed".equals(newExpansionState)) {
            menuItem.setExpanded(false);
        }
        // Recursion follows only the children visible in this context, so hidden subtrees keep
        // their earlier expansion state.
        Iterator iterator = menuItem.getMenuItems(adminContext).iterator();
        while (iterator.hasNext()) {
            updateState(reqState, adminContext, (ConsoleMenuItemImpl)iterator.next());
        }
    }

    /**
     * Retrieves the menu items at the top of this Console Menu.  The
     * visibility of the items will be determined using the information
     * from the given AdminContext.
     * @param context the current AdminContext object
     * @return a List of the top-level ConsoleMenuItem objects for this menu.
     */
    public List getMenuItems(AdminContext context) {
        // Visibility filtering is done in ConsoleMenuManager, and the stored list itself is passed
        // in.
        return ConsoleMenuManager.getMenuItems(context, this.menuItems);
    }

}
