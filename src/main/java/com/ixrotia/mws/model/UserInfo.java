package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * @see java.io.Serializable
 */
public interface UserInfo extends Serializable {

    /**
     * Default serialVersionUID for UserInfo instances. Increment on any
     * incompatible upgrades - i.e. if new members are added well, you get the idea
     * - adding of members is incompatible!
     */
    long serialVersionUID = -4754938261518614406L;

    /** Anonymous guest user name */
    public static final String USER_ID_GUEST = null;

    /** Guest permission level */
    public static final int LEVEL_GUEST = 1;

    /** Registered user permission level */
    public static final int LEVEL_REGISTERED_USER = 2;

    /** Administrator permission level (user management and admin bean edit) */
    public static final int LEVEL_ADMIN = 3;

    /** Primary group name not defined */
    public static final String PRIMARY_GROUP_NONE = null;

}
