/*
 * String constants naming the user management entity types: standard and guest users, standard
 * user groups, and a set of system groups.
 */
package com.ixrotia.entity.implementations.usermanagement;

/**
 * <p>
 * Interface that provides String constants representing all of the User Management <b>EntityType</b> IDs.
 * </p>
 *  
 */
public interface UMEntityTypeIDs {

    public static final String STANDARD_USER = "epi:user.standard";

    public static final String GUEST_USER = "epi:user.guest";

    public static final String STANDARD_USER_GROUP = "epi:usergroup.standard";

    /**
     * All system group IDs share the "epi:usergroup.system." prefix followed by the group kind.
     */
    public static final String STANDARD_SYSTEM_GROUP = "epi:usergroup.system.standard";

    public static final String ADMIN_SYSTEM_GROUP = "epi:usergroup.system.admin";

    public static final String EVERYONE_SYSTEM_GROUP = "epi:usergroup.system.everyone";

    public static final String REGISTERED_USERS_SYSTEM_GROUP = "epi:usergroup.system.registered";

    public static final String NULL_SYSTEM_GROUP = "epi:usergroup.system.null";

}
