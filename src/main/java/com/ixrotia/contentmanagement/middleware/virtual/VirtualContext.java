/*
 * Holds the user that a virtual connector context was created for; close clears it, so getUser
 * returns null afterwards.
 */
package com.ixrotia.contentmanagement.middleware.virtual;

import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.users.User;

public class VirtualContext
    implements ConnectorContext
{

    public VirtualContext(User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }

    public void close()
    {
        user = null;
    }

    private User user;
}
