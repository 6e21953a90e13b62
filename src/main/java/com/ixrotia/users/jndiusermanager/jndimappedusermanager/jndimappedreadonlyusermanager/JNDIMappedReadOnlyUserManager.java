package com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager;

import com.ixrotia.users.User;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUser;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserManager;
import com.garderen.portal.log.LogWrapper;

/**
 * A user manager that never adds users: supportsAdd is false, and both createUser overloads return
 * null instead of throwing.
 */
public class JNDIMappedReadOnlyUserManager extends JNDIMappedUserManager {
    private static final LogWrapper LOG = new LogWrapper(JNDIMappedReadOnlyUserManager.class,
            "com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager");
    public static final String SERVICE_NAME = "Vignette JNDIMappedReadOnlyUserManager for LDAP";

    public String getName() {
        return SERVICE_NAME;
    }

    public UserQuery createQuery() {
        // The query type sets which user sets are built, so search results come back as read-only
        // users.
        return new JNDIMappedReadOnlyUserQuery(this);
    }

    public boolean supportsAdd() {
        return false;
    }

    public User createUser(String userName, String password) {
        return null;
    }

    public User createUser(String userName, String password, String domainName) {
        return null;
    }

    public UserSet search(String attribute, String pattern) {
        // The cast holds only while createQuery returns a JNDIMappedReadOnlyUserQuery. A subclass
        // that overrides createQuery would break it.
        JNDIMappedReadOnlyUserQuery query = (JNDIMappedReadOnlyUserQuery)createQuery();
        return query.getUsersByField(attribute, pattern);
    }


    public User getUserFromUserName(String userName) {
        return getUserFromUserNameAndDomain(userName, null);
    }

    public User getUserFromUserNameAndDomain(String userName, String domainName) {
        // A null or empty name returns null without querying the directory.
        if ((userName == null) || (userName.length() == 0))
            return null;

        JNDIMappedReadOnlyUserQuery userQuery = (JNDIMappedReadOnlyUserQuery)createQuery();
        
        UserSet userSet = null;
        
        // A null domain uses the two-argument query, which has no domain filter.
        if (domainName != null)
            userSet = userQuery.getUsersByField(JNDIDictionary.getLookupAttribute(), userName, domainName);
        else
            userSet = userQuery.getUsersByField(JNDIDictionary.getLookupAttribute(), userName);
        
        User user = getFirstUser(userSet, domainName);
        // The set is closed once the first user has been taken from it. The close is skipped only
        // when the query gave no set.
        if (userSet != null)
            userSet.close();
        
        if (user != null)
            fetchLocalMapping((JNDIMappedUser)user, false);
        
        return user;
    }
}
