package com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager;

import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.jndiusermanager.JNDIQuery;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserQuery;
import com.garderen.portal.log.LogWrapper;

/**
 * Differs from its parent only in the user set it builds, so every result becomes a
 * JNDIMappedReadOnlyUser.
 */
public class JNDIMappedReadOnlyUserQuery extends JNDIMappedUserQuery {
    private static final LogWrapper LOG = new LogWrapper(JNDIMappedReadOnlyUserQuery.class,
            "com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager");

    public JNDIMappedReadOnlyUserQuery() { };

    public JNDIMappedReadOnlyUserQuery(UserManager userManager) {
        super(userManager);
    }

    protected UserSet makeUserSet(JNDIQuery userQuery) {
        // Both overloads must stay overridden. A missing one falls back to the parent's
        // makeUserSet.
        return new JNDIMappedReadOnlyUserSet(userQuery, getUserManager());
    }

    protected UserSet makeUserSet(JNDIQuery userQuery, String sortField, boolean ascendingSort) {
        return new JNDIMappedReadOnlyUserSet(userQuery, sortField, ascendingSort, getUserManager());
    }
}
