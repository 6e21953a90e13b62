package com.garderen.portal.website.admin.internal.consolemenu;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;

import java.io.Serializable;
import java.util.List;

/**
 * ConsoleMenuImpl casts every item it walks to ConsoleMenuItemImpl, so other implementations of
 * this interface cannot appear in that menu. Expansion is changed through the implementation, not
 * through this interface.
 */
public interface ConsoleMenuItem extends Serializable {

    /**
     * Retrieves the id of the ConsoleMenu item.  This is a unique id within
     * the set of all ConsoleMenuItems.
     * @return the id of the ConsoleMenuItem
     */
    public String getID();

    /**
     * Retrieves the ConsoleComponent's ID associated with the ConsoleMenuItem,
     * if applicable.
     * @return a ConsoleComponent's id
     */
    public String getComponentID();

    /**
     * Retrieves the display name for this ConsoleMenu item. 
     * This is the 'local' title, as opposed to the 'global' title
     * applied at a higher level in the menu.
     * @return the title, as a Formattable object.
     */
    public Formattable getTitle();
    
    /**
     * Retrieves the URL this ConsoleMenuItem links to.
     * @param adminResponse the current AdminResponse object
     * @return the link as an AdminURL
     */
    public AdminURL getLink(AdminResponse adminResponse);

    /**
     * Retrieve the list of ConsoleMenuItem objects which are children
     * of this ConsoleMenuItem object.  Only the subitems which are appropriate for
     * the current user will be in the list.  The visibility is determined
     * by the given AdminContext object.
     * @param adminContext the current AdminContext object
     * @return a List containing ConsoleMenuItem objects
     */
    public List getMenuItems(AdminContext adminContext);

    /**
     * Returns true if this item is "expanded".  An expanded item
     * will render its child items when the menu is rendered.
     * @return true if this item is "expanded", false otherwise
     */
    public boolean isExpanded();

    /**
     * Retrieves the sequence of the ConsoleMenuItem
     * @return The sequence of the ConsoleMenuItem
     */
    public int getSequence();

}
