package com.ixrotia.users.jndiusermanager.jndimappedusermanager;

import com.ixrotia.users.User;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.garderen.portal.log.LogWrapper;

/**
 * Wraps an SQL user set and yields, for each SQL row, the matching directory user. Rows with no
 * directory match are skipped.
 */
public class JNDIMappedSQLUserSet implements UserSet {
    static Class jNDIMappedSQLUserSetClass;
    private static final LogWrapper LOG = new LogWrapper(jNDIMappedSQLUserSetClass == null ? (jNDIMappedSQLUserSetClass = classForName("com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedSQLUserSet")) : jNDIMappedSQLUserSetClass, "com.ixrotia.users.jndiusermanager.jndimappedusermanager");
    JNDIMappedUserManager userManager;
    UserSet sqlUserSet;
    boolean more = false;

    public JNDIMappedSQLUserSet(UserSet userSet, JNDIMappedUserManager userManager) {
        LOG.debug("JNDIMappedSQLUserSet: use JNDIMappedSQLUserSet");
        sqlUserSet = userSet;
        this.userManager = userManager;
    }

    /**
     * Records in more whether the underlying set is on a row, so getUser() returns null once rows
     * run out. A null underlying set always gives false.
     */
    public boolean next() {
        more = false;
        if (null == sqlUserSet) {
            return false;
        }
        more = sqlUserSet.next();
        return more;
    }

    /**
     * Stops and returns false at the first step that finds no row. A numUsers of zero or less
     * returns true without moving.
     */
    public synchronized boolean next(int numUsers) {
        for (int userNum = 0; userNum < numUsers; userNum++) {
            if (!next()) {
                return false;
            }
        }
        return true;
    }

    public User getUser() {
        if (null == sqlUserSet) {
            return null;
        }
        if (!more) {
            return null;
        }
        User jndiUser = null;
        // Skip SQL entries that have no matching LDAP user
        while (true) {
            User SQLUser = sqlUserSet.getUser();
            if (SQLUser == null) {
                LOG.debug("JNDIMappedSQLUserSet.getUser: getUser() from SQL User Manager returned null");
                if (next()) {
                    LOG.debug("JNDIMappedSQLUserSet.getUser: go to the next one");
                    continue;
                }
            } else {
                String userName = SQLUser.getUserName();
                String domain = SQLUser.getDomain();
                // With user filtering off, the domain is dropped so the directory lookup matches
                // on user name alone.
                if (!JNDIDictionary.getFilterUser()) {
                    domain = null;
                }
                jndiUser = userManager.getUserFromUserNameAndDomain(userName, domain);
                if (jndiUser == null) {
                    LOG.debug(new StringBuffer().append("JNDIMappedSQLUserSet.getUser: username(").append(userName).append(") domain(").append(domain).append(") not found in LDAP, run jndicleanupsql.bat to remove it from SQL").toString());
                    if (next()) {
                        LOG.debug("JNDIMappedSQLUserSet.getUser: go to the next one");
                        continue;
                    }
                }
            }
            return jndiUser;
        }
    }

    public void close() {
        sqlUserSet.close();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
