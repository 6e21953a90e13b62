/*
 * Remotely returns the user groups a Query selects and the property types that describe a user
 * group.
 */
package com.garderen.portal.webservices.user;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The user group web service.
 */
public interface UserGroupManager extends Remote {

    UserGroup[] getUserGroups(Query query) throws RemoteException;

    PropertyType[] getPropertyTypesForUserGroup() throws RemoteException;
}
