package com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager;

import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroup;
import com.garderen.portal.log.LogWrapper;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * A group whose membership can't be changed here: save writes only the local mapping, and addUser
 * and removeUser always throw.
 */
public class JNDIMappedReadOnlyUserGroup extends JNDIMappedUserGroup {
    private static final LogWrapper LOG = new LogWrapper(JNDIMappedReadOnlyUserGroup.class,
            "com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager");
    
    public JNDIMappedReadOnlyUserGroup() { }

    public JNDIMappedReadOnlyUserGroup(String name, String description, UserGroupManager groupManager) throws NamingException, PersistificationException {
        super(name, description, groupManager);
    }

    public JNDIMappedReadOnlyUserGroup(String groupName, Attributes attributes, UserGroupManager groupManager) throws NamingException, PersistificationException {
        super(groupName, attributes, groupManager);
    }

    /**
     * Read-only version of save.
     */
    public void save() throws PersistificationException {
        getJNDIMappedUserGroupManager().saveToLocalMapping(this, true);
        // This runs only if the local save returned normally, so a failed save announces nothing.
        announceChange();
    }

    public void addUser(int id) throws PersistificationException {
        // Always throws instead of doing nothing, so callers must be ready for a
        // PersistificationException.
        throw new PersistificationException("JNDIMappedReadOnlyUserGroup.addUser: cannot modify group memberships in read-only mode.");
    }

    public void removeUser(int id) throws PersistificationException {
        throw new PersistificationException("JNDIMappedReadOnlyUserGroup.removeUser: cannot modify group memberships in read-only mode.");
    }
}
