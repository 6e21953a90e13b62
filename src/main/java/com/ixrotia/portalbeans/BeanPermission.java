/*
 * Permission-name string constants for portal beans: the instance keys all begin with sys.user_
 * and the descriptor keys with sys.admn.
 */
package com.ixrotia.portalbeans;

public interface BeanPermission
{
    /**
     * The PortalBean Instance
     */
    public static final String EDIT         = "sys.user_edit";
    public static final String MINIMIZE     = "sys.user_minimize";
    public static final String REQUIRED     = "sys.user_required";
    public static final String ENABLED      = "sys.user_enabled";

    /**
     * The PortalBeanDescriptor
     */
    public static final String VISIBLE      = "sys.admn.visible";
    /**
     * After sys.admn some keys use a dot and others an underscore, so each key must be matched
     * exactly as written.
     */
    public static final String EDIT_PERMISSIONS = "sys.admn.edit_perms";
    public static final String EDIT_DETAILS = "sys.admn.edit_details";
    public static final String EDIT_DELETE  = "sys.admn.edit_delete";
    public static final String ADMIN_ENABLED = "sys.admn_enabled";

    public static final String PERMISSIONS  = "sys.admn_permissions";
    public static final String GENERAL_PROPS = "sys.admn_general_props";
    public static final String DETAILS      = "sys.admn_details";

}
