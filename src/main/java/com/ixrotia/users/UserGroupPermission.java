/*
 * Holds the string IDs of the user group permissions as interface constants, which any
 * implementing class can use without qualifying them. The first six share the dotted sys.admn
 * prefix.
 */
package com.ixrotia.users;

/**
 * IDs for the user group permissions defined in com.ixrotia.users.
 *
 */
public interface UserGroupPermission {

    public static final String VISIBLE = "sys.admn.visible";

    public static final String EDIT_TAB = "sys.admn.edit_tab";

    public static final String ADD_REMOVE_USER = "sys.admn.add_remove_users";

    public static final String EDIT_DELETE_USER = "sys.admn.edit_delete_users";
    
    public static final String SET_DEFAULT_STYLE = "sys.admn.set_default_style";

	public static final String EDIT_DELETE_GROUP = "sys.admn.edit_delete_groups";

    /**
     * These six IDs are bare words with no sys.admn prefix, so they differ from the keys above.
     */
    public static final String ADMIN_ENABLED = "admin_enabled";
    public static final String EDIT = "edit";
    public static final String DELETE = "delete";
    public static final String ADD_USER = "add_user";
    public static final String REMOVE_USER = "remove_user";
    public static final String EDIT_USER = "edit_user";
}
