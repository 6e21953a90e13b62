package com.ixrotia.page;

/**
 *  Permissions used by the Page object. Permissions are defined for a
 *  particular page.
 *
 */

public interface PagePermission {	

    /**
     *  Permission defining whether a page is visible in the user interface.
     */
    public static final String VISIBLE = "sys.admn.visible";  

    /**
     * Security permission to edit modules at the page module layer
     */
    public static final String EDIT_MODULE_SET = "sys.admn.edit_module_set";

    /**
     * Security permission to edit page styles at the page style layer
     */
    public static final String EDIT_STYLES = "sys.admn.page_styles"; 

    /**
     *  Security permission to edit and delete.
     */
    public static final String EDIT_DELETE = "sys.admn.edit_delete";
}
