package com.nortafen.hef.portal.authentication;

/**
 * 
 *
 * This class acts as a virtual return token for Single Sign-on attempts.
 *	As such, it is essentially a group of accessor and mutator methods
 *	with some simple confirmations for validity
 *
 */

public class SSOToken 
{

/*
 * SSO result status definitions   These are placed within the SSOToken to
 * communicate with the SSOManager
 */
	public static final int	UNPROCESSED					= -1;	// Set as default for setting; {also for, not set}
	/**
	 * SSOManager compares against these codes; only SUCCEEDED sets the session's authenticated
	 * flag.
	 */
	public static final int SUCCEEDED					= 0;	// Signed in through SSO
	public static final int FAILED_WITH_COOKIE			= 1;	// Failed sign in, but with cookie means app calls login
	public static final int FAILED_WITHOUT_COOKIE 		= 2;	// Failed sign in, without cookie means that sign in opportunity forced/bypassed
	
	/**
	 * A token stays UNPROCESSED until a provider or SSOManager sets a status.
	 */
	int status = UNPROCESSED;	//simply set to unprocessed
	/**
	 * Null unless a provider sets it; SSOManager also resets it to null on its failure paths.
	 */
	String user = null;
	
	public SSOToken()
	{
		status	= UNPROCESSED; //not yet processed by any SSO provider
		user	= null;		//no user yet
	}
	
	/**
	 * This <b>setStatus</b> operation simply sets the status member to the value 
	 * provided as an argument.
	 * <p>
	 * PARAMETERS: aStatus - integer, status code to set the SSO token to (see definitions above)
	 */
	public void setStatus(int aStatus)
	{
		// No range check; codes other than the four above show as UNDEFINED in toString.
		status = aStatus;
	}	///**** method setStatus(int)
	

	/**
	 * This <b>setUser</b> operation simply sets the user member to the String value 
	 * provided as an argument.
	 * <p>
	 * PARAMETERS: aUser - String, user name to set the SSO token to 
	 */
	public void setUser(String aUser)
	{
		user = aUser;
	}	///**** method setUser(String)

	
	/**
	 * This <b>getStatus</b> operation simply returns the integer status code member
	 * <p>
	 * PARAMETERS: none
	 */
	public int getStatus()
	{
		return status;
	}	///**** method getStatus()

	
	/**
	 * This <b>getUser</b> operation simply returns the user name of the SSO token
	 * This may be null, if the status is other than SUCCEEDED.  Alternatively, the 
	 * user may valid while the status is not SUCCEEDED if the token was used to 
	 * communicate the user in an intermediate step.  It is up to the caller to
	 * know whether a null or partially correct user result is expected.
	 * 
	 * <p>PARAMETERS: none
	 */
	public String getUser()
	{
		return user;
	}	///**** method getUser()

	
	/**
	 * This <b>toString</b> operation simply returns a statement of the SSOToken
	 * contents.
	 * 
	 * <p>PARAMETERS: none
	 */
	public String toString()
	{
		// Produces, for example, "-1(UNPROCESSED) : null user" for a fresh token.
		StringBuffer retStr = new StringBuffer();
		
		retStr.append(Integer.toString(status));
		switch ( status )
		{
			case UNPROCESSED:
			{
				retStr.append("(UNPROCESSED)");
				break;
			}
			case SUCCEEDED:
			{
				retStr.append("(SUCCEEDED)");
				break;
			}
			case FAILED_WITH_COOKIE:
			{
				retStr.append("(FAILED_WITH_COOKIE)");
				break;
			}
			case FAILED_WITHOUT_COOKIE:
			{
				retStr.append("(FAILED_WITHOUT_COOKIE)");
				break;
			}
			default:
			{
				// The status is already appended above, so 7 renders as "7(**UNDEFINED**)".
				retStr.append("(**UNDEFINED**)");
				break;
			}
		}
		retStr.append(" : ");

		if ( null == user )
		{
			retStr.append("null user");
		}
		else
		{
			try
			{
				retStr.append(user);
			}
			catch (Exception e)
			{
		 		System.out.println("SSOToken: Exception on toString attempt");
			}
		}
		return retStr.toString();
		
	}	///**** method toString()
	

}	//**** class SSOToken
