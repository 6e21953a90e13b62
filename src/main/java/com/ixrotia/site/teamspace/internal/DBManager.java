/*
 * Declares the persistence contract for team space roles: loading, creating and deleting the
 * role-name-to-group-UID mappings stored per team space.
 */
package com.ixrotia.site.teamspace.internal;

import com.ixrotia.site.teamspace.TeamSpaceException;

import java.util.Map;

public interface DBManager {
  public Map loadRoles (String teamSpaceID) throws TeamSpaceException;
  public void createTeamSpaceRoles (TeamSpaceImpl teamSpaceImpl, Map roles) throws TeamSpaceException;
  public void deleteTeamSpaceRoles (String teamSpaceID) throws TeamSpaceException;
}
