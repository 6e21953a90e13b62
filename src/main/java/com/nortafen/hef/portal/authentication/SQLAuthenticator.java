package com.nortafen.hef.portal.authentication;

import com.ixrotia.authentication.AccountExistsException;
import com.ixrotia.authentication.AuthenticationException;

import java.util.Map;

/**
 *  This class extends the Vignette SQLAuthenticator class.
 */
public class SQLAuthenticator
extends com.ixrotia.authentication.SQLAuthenticator
{
	/**  Creates a new account
	*	@param accountName
	*	@param accountPassword
	*  @param accountProperties
	*  @exception AccountExistsException
	*  @exception AuthenticationException
	*/
	public void createAccount(
		String accountName,
		String accountPassword,
		Map accountProperties)
		throws AccountExistsException, AuthenticationException {		
		super.createAccount(accountName, accountPassword, accountProperties);
	}

	/**  Change the password for an account
	 *
	 *	@param accountName
	 *	@param newPassword
	 *
	 *	@exception AuthenticationException
	 */
	public void changePassword(
		String accountName,
		String newPassword)
		throws AuthenticationException {	

		super.changePassword(accountName, newPassword);
	}

} // com.nortafen.hef.portal.authentication.SQLAuthenticator
