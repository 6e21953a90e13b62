/*
 * Extends the base team space manager with a global enabled check, lookup of the system member and
 * guest user groups, and team space creation from a name, a DNS name, a description and a user.
 */
package com.ixrotia.site.teamspace.external;

import com.ixrotia.site.teamspace.TeamSpaceException;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;

public interface TeamSpaceManager extends com.ixrotia.site.teamspace.TeamSpaceManager {

    public boolean isTeamSpacesEnabled() ;
    public UserGroup getSystemMemberUserGroup() throws TeamSpaceException;

    public UserGroup getSystemGuestUserGroup() throws TeamSpaceException;

    public TeamSpace createTeamSpace (String name, String dnsName, String description, User enabledUser)
        throws TeamSpaceException;
}
