package com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager;

import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroupManager;
import com.garderen.portal.log.LogWrapper;

/**
 * A group manager that refuses every create and delete by throwing PersistificationException
 * rather than returning null.
 */
public class JNDIMappedReadOnlyUserGroupManager extends JNDIMappedUserGroupManager {
    private static final LogWrapper LOG = new LogWrapper(JNDIMappedReadOnlyUserGroupManager.class,
            "com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager");
    
    public static final String SERVICE_NAME = "Vignette JNDIMappedReadOnlyUserGroupManager for LDAP";

    public String getName() {
        return SERVICE_NAME;
    }

    protected UserGroup createGroup0(String groupName, String description) throws PersistificationException {
        throw new PersistificationException("JNDIMappedReadOnlyUserGroupManager.createGroup0: cannot create group in read-only mode.");
    }

    /**
     * Blocked here as well as in createGroup0, so a caller can't create a group with an ID of its
     * choosing either.
     */
    public UserGroup createGroupWithUID(String groupName, String description, String uniqueIndex, int groupID) throws PersistificationException {
        throw new PersistificationException("JNDIMappedReadOnlyUserGroupManager.createGroupWithUID: cannot create group in read-only mode.");
    }

    protected void deleteGroup0(UserGroup group) throws PersistificationException {
        throw new PersistificationException("JNDIMappedReadOnlyUserGroupManager.deleteGroup0: cannot delete group in read-only mode.");
    }
}
