package com.garderen.portal.webservices.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The authentication web service: checks a user name and password in a realm.
 */
public interface Authentication extends Remote {

    boolean authenticate(String username, String password, String realmID) throws RemoteException;
}
