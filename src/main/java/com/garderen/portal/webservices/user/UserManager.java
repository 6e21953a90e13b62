/*
 * Remotely returns the users a Query selects and the property types that describe a user.
 */
package com.garderen.portal.webservices.user;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The user web service.
 */
public interface UserManager extends Remote {

    User[] getUsers(Query query) throws RemoteException;

    PropertyType[] getPropertyTypesForUser() throws RemoteException;
}
