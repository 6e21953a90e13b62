package com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager;

import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.jndiusermanager.JNDIQuery;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserSet;
import com.garderen.portal.log.LogWrapper;

import javax.naming.CompoundName;
import javax.naming.directory.SearchResult;

/**
 * Turns each directory search result into a JNDIMappedReadOnlyUser.
 */
public class JNDIMappedReadOnlyUserSet extends JNDIMappedUserSet {
    private static final LogWrapper LOG = new LogWrapper(JNDIMappedReadOnlyUserSet.class,
            "com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager");
    public JNDIMappedReadOnlyUserSet(){
        super();
    }
    public JNDIMappedReadOnlyUserSet(JNDIQuery userQuery, UserManager userManager) {
        super(userQuery, userManager);
    }

    public JNDIMappedReadOnlyUserSet(JNDIQuery userQuery, String sortField, boolean ascendingSort, UserManager userManager) {
        super(userQuery, sortField, ascendingSort, userManager);
    }

    protected User makeUser(CompoundName name, SearchResult resultObject) {
        // The cast assumes this set was built with a JNDIMappedReadOnlyUserManager; any other
        // manager throws ClassCastException. The constructor already fetched the mapping with
        // false, and this second fetch passes true.
        JNDIMappedReadOnlyUser user = new JNDIMappedReadOnlyUser(name, resultObject.getAttributes(), getUserManager());
        ((JNDIMappedReadOnlyUserManager)getUserManager()).fetchLocalMapping(user, true);
        return user;
    }
}
