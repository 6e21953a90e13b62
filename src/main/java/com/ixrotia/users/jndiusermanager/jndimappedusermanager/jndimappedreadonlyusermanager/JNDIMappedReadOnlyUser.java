package com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager;

import com.ixrotia.users.UserManager;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDIUser;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUser;
import com.garderen.portal.log.LogWrapper;

import javax.naming.CompoundName;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attributes;

/**
 * A directory user that is never written back: save only touches the local mapping, and delete
 * always refuses.
 */
public class JNDIMappedReadOnlyUser extends JNDIMappedUser {
    private static final LogWrapper LOG = new LogWrapper(JNDIMappedReadOnlyUser.class,
            "com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager");
    
    static final long serialVersionUID = -2639052455149311717L;
    String rdn = null;

    public JNDIMappedReadOnlyUser() {
    }

    public JNDIMappedReadOnlyUser(String userName, String userPassword, UserManager manager) throws NamingException {
        this(userName, userPassword, null, manager);
    }

    public JNDIMappedReadOnlyUser(String userName, String userPassword, String domainName, UserManager manager) throws NamingException, NoPermissionException {
        super(userName, userPassword, domainName, manager);
    }

    public JNDIMappedReadOnlyUser(CompoundName name, Attributes attributes, UserManager manager) {
        super(name, attributes, manager);

        try {
            // If the RDN attribute can't be read, rdn stays null; the error is logged and
            // construction goes on.
            rdn = JNDIDictionary.getAttrAsString(attributes.get(JNDIUser.RDN_ATTR));
        } catch (NamingException e) {
            LOG.error("JNDIMappedReadOnlyUser.JNDIMappedReadOnlyUser: cannot set rdn.", e);
        }
        
        // The local mapping is loaded last, after the directory attributes and rdn are set. This
        // call passes false.
        getJNDIMappedUserManager().fetchLocalMapping(this, false);
    }

    /**
     * This call only updates the local mapping.
     */
    public boolean save() {
        return getJNDIMappedUserManager().saveToLocalMapping(this, true);
    }

    public boolean delete() {
        // Always false, so a read-only user is never removed.
        return false;
    }

    public String getReadOnlyRDNValue() {
        // Null when the user was built by a name/password constructor or when the RDN attribute
        // could not be read.
        return rdn;
    }
}
