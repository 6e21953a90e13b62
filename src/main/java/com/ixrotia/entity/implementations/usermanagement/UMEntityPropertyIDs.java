package com.ixrotia.entity.implementations.usermanagement;

/**
 * <p>
 * This interface provides String constants for all user management related Property IDs.
 * </p>
 *  
 */
public interface UMEntityPropertyIDs {

    //--------------------------------------------------------------------------------//
    //
    // User-related Property IDs
    //
    //--------------------------------------------------------------------------------//

    public static final String USER_ID = "id";

    public static final String USERNAME = "username";

    public static final String LOGON = "logon";

    /**
     * The realm property is stored under the ID "domain".
     */
    public static final String REALM = "domain";

    //--------------------------------------------------------------------------------//
    //
    // UserGroup-related Property IDs
    //
    //--------------------------------------------------------------------------------//

    public static final String USER_GROUP_ID = "id";

    /**
     * The group name property uses the ID "title". USER_ID and USER_GROUP_ID share the same ID,
     * "id".
     */
    public static final String USER_GROUP_NAME = "title";

}
