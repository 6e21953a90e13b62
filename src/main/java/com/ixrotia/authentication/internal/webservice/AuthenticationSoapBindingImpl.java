/*
 * Exposes the default AuthenticationManager as a web service call that returns whether the
 * credentials were accepted, instead of throwing.
 */
package com.ixrotia.authentication.internal.webservice;

import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.garderen.portal.webservices.authentication.Authentication;

import java.rmi.RemoteException;

public class AuthenticationSoapBindingImpl implements Authentication
{
	public boolean authenticate(String username, String password, String realmID) throws RemoteException 
	{
		try
		{
			AuthenticationManager aMgr = AuthenticationManager.getDefaultAuthenticationManager();
			Realm realm = null;
			// Without a realm ID, a null realm is passed on to the manager.
			if(realmID != null)
				realm = aMgr.getRealmByID(realmID);

			aMgr.authenticate(username, password, realm);
		}
		catch(AuthenticationException e)
		{
			// Any AuthenticationException, including a lockout, becomes false; the reason is not
			// passed back to the caller.
			return false;
		}
		return true;
	}

}
