package com.ixrotia.portalbeans.adminbean;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;

/**
 * A portal bean that supports the module trail: it can report its trail state, its current location and whether it
 * is displayed as a popup.
 */
public interface AdminBean extends PortalBean {

    /**
     * Generated serial version id.
     */
    long serialVersionUID = -8377951170370344880L;

    /**
     * A trail link type indicating that the trail link generated should be to display the module title.
     */
    int TRAIL_TITLE = 0;

    /**
     * A trail link type indicating that the trail link generated should be to display a menu.
     */
    int TRAIL_MENU = 1;

    /**
     * A trail link type indicating that the trail link generated should be to perform a standard search on a module
     * list.
     */
    int TRAIL_SEARCH = 2;

    /**
     * A trail link type indicating that the trail link generated should be to perform an advanced search on a module
     * list.
     */
    int TRAIL_SEARCH_ADVANCED = 6;

    /**
     * A trail link type indicating that the trail link generated should be to paginate through a module list.
     */
    int TRAIL_PAGINATION = 8;

    /**
     * Returns the module trail state to display to end users when the module is in context, <code>null</code> otherwise.
     * 
     * @param pageContext
     * @param pageState
     * @return the module trail state to display to end users when the module is in context, <code>null</code> otherwise
     */
    AdminTrailState getTrailState(PortalPageContext pageContext, PageState pageState);

    /**
     * Returns the current location within the module, or <code>null</code> if it can not be determined.
     * 
     * @param pageContext
     * @param pageState
     * @return the current location within the module
     */
    AdminLocation getLocation(PortalPageContext pageContext, PageState pageState);

    /**
     * Returns whether or not the module is currently to be considered a popup.
     * 
     * @param pageContext
     * @return whether or not the module is currently to be considered a popup
     */
    boolean isPopup(PortalPageContext pageContext);
}
