package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.users.User;

/**
 * Implementation of ConnectorContext.  Encapsulates a User object and the connector.
 *
 */
public class FileContext implements ConnectorContext {

    /**
     * Only one of the two user forms is given to a constructor. The other form is converted from
     * it on first request and then cached.
     */
    private User   user = null;
    private com.ixrotia.user.User newuser = null;
    private FileSystemConnector connector;

    /**
     * Constructor
     *
     * @param u The User represented by this ConnectorContext
     * @param conn The connector
     */
    public FileContext(User u, FileSystemConnector conn) {
        user = u;
        this.connector = conn;
    }

    /**
     * Constructor
     *
     * @param u The User represented by this ConnectorContext
     * @param conn The connector
     */
    public FileContext(com.ixrotia.user.User u, FileSystemConnector conn) {
        newuser = u;
        this.connector = conn;
    }

    /**
     * @see com.ixrotia.contentmanagement.connectors.ConnectorContext#getUser()
     */
    public User getUser() {
    	if (user == null && newuser != null) {
            user = EntityUtils.getUserFromUserEntity(newuser);
    	}
        return user;
    }

    /**
     * @see com.ixrotia.contentmanagement.connectors.ConnectorContext#getNewUser()
     */
    public com.ixrotia.user.User getNewUser() {
    	if (newuser == null && user != null) {
    		newuser = EntityUtils.getUserEntityFromUser(user);
    	}
        return newuser;
    }

    /**
     * Clears the user.
     */
    public void close() {
        // Only the old-style user is cleared. If a new-style user is held, a later getUser
        // converts it again.
        user = null;
    }

    /**
     * Returns the connector object.
     * 
     * @return FileSystemConnector.
     */
    public FileSystemConnector getConnector() {
        return connector;
    }
}
