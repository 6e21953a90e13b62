/*
 * Item names and accessors for a user context's id, password, role and name.
 */
package com.nortafen.hef.user;

import com.nortafen.hef.context.ContextDataI;

public interface UserContextI extends ContextDataI {
    /**
     * The id and password constants are prefixes to which UserContext appends a dot and its
     * suffix, while the name and role constants are used unchanged.
     */
    public String USER_ID_ITEM_NAME_PREFIX = "user.id.logon";
    public String USER_PASSWORD_ITEM_NAME_PREFIX = "user.id.[mckhboc.com]password";
    public String USERNAME_ITEM_NAME = "user.co.name";
    public String USERROLE_ITEM_NAME = "user.co.role";

    public String getSuffix();

    public String getUserId();

    public String getPassword();

    public String getRole();

    public String getName();

    public void setSuffix(String suffix);

    public void setUserId(String id);

    public void setPassword(String pass);

    public void setRole(String role);

    public void setName(String name);
}
