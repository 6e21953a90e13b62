package com.nortafen.hef.portal.authentication;

import com.ixrotia.authentication.SSOUsernameRetriever;
import com.ixrotia.common.Props;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 *
 * This class acts as a broker for all SSO requests for the HEF/CDS applications.
 *	It reads the Ixrotia properties required to set up SSO - specifically,
 *  com.nortafen.hef.sso.enable (the SSO mode, 0 = DISABLED up to 3 = REQUIRED) and
 *  com.nortafen.hef.sso.provider (zero or more class names separated by spaces or commas).
 *	If SSO is not disabled, each listed provider is loaded as a class from this package.
 * 	The resulting list of SSOClass providers is cycled through
 * 	in order until successful verification is provided.
 *	The portal's SSO realm names it as its sso-username-class (config/authentication.xml).
 */

public class SSOManager implements SSOUsernameRetriever
{

//
// Private statics to define constants/variables
//
	// appropriate Ixrotia environment variables
	static final String PROPERTY_SSO_ENABLE			= "com.nortafen.hef.sso.enable";		// define name of enable switch for SSO in properties.txt
	/**
	 * Absent, or listing no class that loads, leaves the provider list empty, so no SSO sign-in
	 * can succeed.
	 */
	static final String PROPERTY_SSO_PROVIDER		= "com.nortafen.hef.sso.provider";		// define name of switch defining SSO provider in properties.txt
	// definitions of SSO classes
	static final String PREFIX_SSO_CLASS			= "com.nortafen.hef.portal.authentication."; // namespace containing SSO classes - for this class
	/**
	 * Set to true once initializeSSO has run, even when it returned early, so a bad configuration
	 * is not retried until the class is reloaded.
	 */
	private static Boolean ssoInitialized			= new Boolean("false");	//marker whether initialization has succeeded
	// implemented as integer, one of the SSO_* modes below
	private static int enabledSSO					= SSOManager.SSO_REQUIRED; //fail safe default
	// Vector containing list of SSO Classes created as determined by SSO_PROVIDERS
	private static Vector vSSOClasses				= new Vector();
	
	private static final String versionStr			= "10.0";		// version reported by version()
	
//
// Public statics: Definitions of SSO settings
//
	public static final String OVERRIDE_SSO_PARAMETER_KEY = "OverrideSSO";
	public static final int SSO_DISABLED		= 0;	//SSO is disabled
	public static final int SSO_MAY_MATCH		= 1;	//SSO may succeed and use it, if succeeded, or ignore
	public static final int SSO_MUST_MATCH		= 2;	//SSO must succeed, else fail
	public static final int SSO_REQUIRED		= 3;  	//SSO is required, else fail
	
	public static final String SSO_AUTHENTICATED_SESSION_KEY = "SSO_AUTHENTICATED";


/**
 * This <b>constructor</b> initializes the variable (if possible), in a thread-safe
 * manner
 * <p>
 * PARAMETERS: none
 */
public SSOManager()
{
	// Only the first instance runs initialization; later instances reuse the static mode and
	// provider list.
	synchronized(SSOManager.class) //ensure threadsafe
	{
		if(false == SSOManager.ssoInitialized) //create only once
		{
			initializeSSO();
			SSOManager.ssoInitialized = new Boolean("true");
		}
	}
}	//**** constructor SSOManager()


/**
 * This <b>initializeSSO</b> method initializes the SSO class based on
 * Epicentrics environment variables specified.
 * <p>
 * PARAMETERS: none
 */
private synchronized void initializeSSO()		//(re)initialize SSO settings
{
System.out.println("SSOManager/initializeSSO: Begin SSO v" + version() + " Initialization");

	// Reset first so every early return below, except the missing-enable-property case, leaves
	// SSO_REQUIRED.
	SSOManager.enabledSSO = SSO_REQUIRED;			//must have enable property, assume SSO_REQUIRED for fail safe

	Properties properties		= null;
	String		pValue			= null;
	Vector		vSSOProviders	= new Vector();
	
	// load properties from properties.txt, then read the system properties
	Props.load("properties.txt");
	properties	= System.getProperties();
	
	//individually probe for the looked for properties
	try
	{
		pValue	= properties.getProperty(PROPERTY_SSO_ENABLE);
	}
	catch (Exception e)
	{
 		System.out.println("SSOManager/initializeSSO: Exception getting SSO enablement property [" + PROPERTY_SSO_ENABLE + "] from Ixrotia's properties.txt");
		SSOManager.enabledSSO = SSO_REQUIRED;		// revert to SSO_REQUIRED
		return;										// and return
	}
	
	//test obtained properties
	if ( null == pValue )
	{
		SSOManager.enabledSSO = SSO_DISABLED;		//no enablement - so disable
		return;										//and return
	}
	try
	{
		// Any integer is accepted, including values outside 0..3. For example "5" passes the
		// disabled, MUST_MATCH and REQUIRED checks and so behaves like SSO_MAY_MATCH. A value with
		// surrounding spaces, such as " 1", throws and falls back to SSO_REQUIRED.
		SSOManager.enabledSSO	= Integer.parseInt(pValue);
	}
	catch (NumberFormatException e)
	{
 		System.out.println("SSOManager/initializeSSO: NumberFormatException on " + PROPERTY_SSO_ENABLE + " property [" + pValue + "] - NO SIGNIN will be allowed until this field is corrected");
		SSOManager.enabledSSO = SSO_REQUIRED;
		return;										// and return 
	}
	if (SSO_DISABLED == SSOManager.enabledSSO)
	{
 		System.out.println("SSOManager/initializeSSO: SSO DISABLED");
		return;
	}
	
	// probe for SSO providers - if SSO_PROVIDER Property is *ABSENT*, SSO will never succeed
	try
	{
		// From here on the parsed mode stays set. Each early return leaves vSSOClasses empty, so
		// SSO_REQUIRED yields FAILED_WITHOUT_COOKIE and the other modes yield UNPROCESSED.
		pValue	= properties.getProperty(PROPERTY_SSO_PROVIDER);			//fetch list of SSO providers
	}
	catch (Exception e)
	{
 		System.out.println("SSOManager/initializeSSO: Exception getting SSO provider property [" + PROPERTY_SSO_PROVIDER + "] from Ixrotia's properties.txt - SSO will never succeed");
		return;						//return with empty vSSOClasses, thus guaranteeing that SSO will fail
	}
	if ( null == pValue )
	{
 		System.out.println("SSOManager/initializeSSO: No SSO provider property [" + PROPERTY_SSO_PROVIDER + "] set in Ixrotia's properties.txt - SSO will never succeed");
		return;						//return with empty vSSOClasses, thus guaranteeing that SSO will fail
	}
    
	// Parse the space delimited String to extract the Providers (String) for later processing
	try
	{
		// Spaces and commas both split names, and repeats keep their first position: "A, B A"
		// gives [A, B].
		StringTokenizer st = new StringTokenizer(pValue, " ,");		//FWS is one recognized delimiter  comma may also be used
		String newToken = null;
		while (st.hasMoreTokens())
		{
			newToken = st.nextToken();
			if ( ( null != newToken ) && ( 0 != newToken.length() ) )	//if something found and an actual name
			{
				if ( !vSSOProviders.contains(newToken) )				//last check
				{
					vSSOProviders.add(newToken);
				}
			}
		}
	}
	catch (Exception e)
	{
		System.out.println("SSOManager/initializeSSO: Exception on parsing " + PROPERTY_SSO_PROVIDER + " property value [" + pValue + "] - SSO will never succeed");
		return;						//return with empty vSSOClasses, thus guaranteeing that SSO will fail
	}
	
	// final check for empty providers
	if ( 0 == vSSOProviders.size() )	//are there any providers?
	{
		System.out.println("SSOManager/initializeSSO: No providers listed - SSO will never succeed");
		return;							//return with empty vSSOClasses, thus guaranteeing that SSO will fail
	}
	
	//Ok, now to construct the providers for later use - add to vSSOClasses
	String sProvider = null;	//readied String
	
	// Cycle through each provider, load its class and hand it the properties
	//
	try
	{
		Iterator it			= vSSOProviders.iterator();	//for the list of providers
		Class newClass		= null;
		while (it.hasNext() )							//get a new provider
		{
			sProvider = (String)it.next();				//get provider name
			if ( ( null != sProvider ) && ( 0 != sProvider.length() ) )
			{
						
				System.out.println("SSOManager/initializeSSO: Creating SSO provider for [" + sProvider  + "]" );
				// Each name must be a simple class name in this package, for example "Foo" loads
				// com.nortafen.hef.portal.authentication.Foo. It needs a public no-argument
				// constructor and must implement SSOClass, otherwise the catch below runs.
				newClass				= Class.forName(PREFIX_SSO_CLASS + sProvider);		//try to link to target class
				Object newObject	= newClass.newInstance();			//build it
				// A provider whose setProperties returns false is skipped without logging; the
				// rest are still loaded.
				if ( ((SSOClass)newObject).setProperties(properties) )
				{
					vSSOClasses.add(newObject);							//add it if setProperties succeeds
				}
			}
		}	// while more providers
	}
	catch (Exception e)
	{
 		System.out.println("SSOManager/initializeSSO: Exception on build SSOClasses vector [" + sProvider + "] - SSO will never succeed");
		// One failing provider discards every provider already added, not just itself.
		vSSOClasses.clear();			//ensure vector is empty, guaranteeing that SSO will fail
		return;
	}

	// Logs the configured names, which can include providers that were skipped.
	System.out.println("SSOManager/initializeSSO: enabledSSO is " + SSOManager.enabledSSO + " for SSO provider(s) " + vSSOProviders);
	
	if ( 0 == vSSOClasses.size() )	//are there any providers?
	{
		System.out.println("SSOManager/initializeSSO: No SSO classes initialized correctly - SSO will never succeed");
		return;							//return with empty vSSOClasses, thus guaranteeing that SSO will fail
	}
}		//**** method initializeSSO()


/**
 * This <b>signinWithSSO</b> method iterates through the list of SSO classes defined during
 * initializeSSO and calls SSOClass.signin on each. If it succeeds, then it returns the SSO Token
 * Otherwise, it returns the SSO Token, but with the "failed" status
 * <p>
 * PARAMETERS: the HttpServletRequest context
 */
public synchronized SSOToken signinWithSSO(HttpServletRequest request)
{
	SSOToken 	ssoToken	= new SSOToken();		//no args default to unprocessed
	SSOClass	ssoObject	= null;
	String		requestIP	= null;
	
	// Cleared at the start of every attempt, so the session only reads true after a success in
	// this call.
	setAuthenticated(request.getSession(), false);

	if (SSO_DISABLED == enabledSSO)
	{
		//return empty, unprocessed token, by default
		return ssoToken;
	}
	
	System.out.println("SSOManager/signinWithSSO: Attempting SSO");

	// ensure that an IP address can be found - otherwise, skip it
	requestIP	= request.getRemoteAddr();
	// With no remote address, the result is UNPROCESSED in every enabled mode and no provider is
	// called.
	if ( null == requestIP )
	{
		//return empty token, unprocessed status, by default
		ssoToken.setStatus(SSOToken.UNPROCESSED);
		return ssoToken;
	}
	
	// not disabled and have IP address
	try
	{
		Iterator it = vSSOClasses.iterator();	//for the list of providers
		while (it.hasNext() )					//get a new provider
		{
			ssoObject	= (SSOClass)it.next();	// get instance to call
			// Each call replaces the token, so after the loop it holds the last provider's result.
			// With no providers it is still the fresh UNPROCESSED token.
			ssoToken	= ssoObject.signin(request);	// try to SSO in
			if ( SSOToken.SUCCEEDED == ssoToken.getStatus() )	//did we succeed
			{
				setAuthenticated(request.getSession(), true);				//yep
				
				//log line below assumes correct response/access to user and proper message
				String fusername = ssoToken.getUser();
				String hostname;
				try
				{
					// The reverse lookup is only for the log line; any failure just logs
					// "unknown".
					InetAddress ia = InetAddress.getByName(requestIP);
					hostname = ia.getHostName();
				}
				catch (Exception e) //none handler
				{
					hostname = "unknown";
				}
		
				//If we succeed
				StringBuffer sb = new StringBuffer();
				sb.append("SSOManager/signinWithSSO: SSO successful for [ ").append(fusername).append("] from IP [").append(hostname).append("(").append(requestIP).append(")]");
				System.out.println(sb.toString());
				
				return ssoToken;
			}
			// FAILED_WITH_COOKIE ends the loop only in SSO_MUST_MATCH. In SSO_MAY_MATCH and
			// SSO_REQUIRED the next provider is still tried.
			if ( ( SSOToken.FAILED_WITH_COOKIE == ssoToken.getStatus() ) &&
				 ( SSO_MUST_MATCH == SSOManager.enabledSSO ) )			//if configuration requires SSO, then fail the sign in attempt
			{
				return ssoToken;
			}
			//otherwise try the next provider
			
		}	//while more providers
	}
	//Trap any exception and report failure
	catch (Exception e)
	{
 		// An exception from any provider fails the sign-in with FAILED_WITH_COOKIE, whatever the
 		// mode.
 		System.out.println("SSOManager/signinWithSSO: Exception on signinWithSSO attempt: " + ssoObject.getClass().getName());

		//set the returnable SSO Token 
		ssoToken.setStatus(SSOToken.FAILED_WITH_COOKIE);	//guaranteed failure for next step
		ssoToken.setUser(null);							//ensure that null is returned
		return ssoToken;
	}

	//no provider succeeded: in SSO_REQUIRED mode report a failure without cookie
	if ( SSO_REQUIRED == SSOManager.enabledSSO )
	{
		ssoToken.setStatus(SSOToken.FAILED_WITHOUT_COOKIE);	//guaranteed failure for next step
		ssoToken.setUser(null);								//ensure that null is returned
	}
	//otherwise, report the token as unprocessed
	else
	{
		// The last provider's failure status is discarded here, but its user value is kept.
		ssoToken.setStatus(SSOToken.UNPROCESSED);
	}
	
	return ssoToken;
	
}	//**** method signinWithSSO

/**
 * This <b>getSSOUsername</b> method gives the portal's SSO realm the user of a successful
 * signinWithSSO, or null.
 * <p>
 * PARAMETERS: the HttpServletRequest context
 */
public String getSSOUsername(HttpServletRequest request)
{
	SSOToken ssoToken = signinWithSSO(request);
	return (SSOToken.SUCCEEDED == ssoToken.getStatus()) ? ssoToken.getUser() : null;
}

/**
 * This <b>postSigninProc</b> method iterates through the list of SSO classes defined during
 * initializeSSO and checks for any providers that need the user name in a postSignin
 * procedure. Returns false as soon as one provider's post processing fails.
 * <p>
 * PARAMETERS: the HttpServletRequest context
 * 
 */
public synchronized boolean postSigninProc(HttpServletRequest request, HttpServletResponse response, 
		                                   String userName)
{
	// Every provider's postProc runs in order until one returns false; an empty provider list
	// returns true.
	boolean		ppReturn		= false;
	SSOClass	ssoObject	= null;
		
	if (SSO_DISABLED == enabledSSO)
	{
		//return true, by default
		return true;
	}
	
	//see if any post processing methods exist within the SSOClasses
	try
	{
		Iterator it = vSSOClasses.iterator();	//for the list of providers
		while (it.hasNext() )					//get a new provider
		{
			ssoObject	= (SSOClass)it.next();	//get instance to call
			ppReturn = ssoObject.postProc(request, response, userName);	// run post processing
			if(!ppReturn)
			{
				return false;
			}
		}
	}
	catch (Exception e)
	{
	       System.out.println("SSOManager/postSigninProc: Exception on postSigninProc attempt: " + ssoObject.getClass().getName());
	       return false;
	}
	return true;

}


/**
 * This <b>getEnabledSSO</b> method returns the mode in which SSO was configured
 * <p>
 * PARAMETERS: none
 */
public synchronized int getEnabledSSO()
{
	return enabledSSO;
}

/**
 * Stores the strings "true" or "false"; isAuthenticated compares against these.
 */
protected void setAuthenticated(HttpSession session, boolean auth)
{
	// We need to make sure its only true if we explicitly say so
	session.setAttribute(SSO_AUTHENTICATED_SESSION_KEY, (auth)?"true":"false");
}

/**
 * Static so callers can check the session without an instance. A missing attribute, or any value
 * other than "true" ignoring case and surrounding spaces, reads as false.
 */
public static boolean isAuthenticated(HttpSession session)
{
	String s = (String) session.getAttribute(SSO_AUTHENTICATED_SESSION_KEY);
	
	if ((s != null) && (s.toLowerCase().trim().equals("true")))
	{
		return true;
	}
	else
	{
		return false;
	}
	
}


/**
 * This <b>toString</b> method provides a dump capability, printing the enabledSSO setting 
 * and the list of SSO classes defined.
 * <p>
 * PARAMETERS: none
 */
public synchronized String toString() 
{
	// Produces, for example, "3(REQUIRED) : com.nortafen.hef.portal.authentication.Foo"; each
	// loaded provider is appended after " : ".
	StringBuffer retStr = new StringBuffer();
	retStr.append(Integer.toString(enabledSSO));
	switch (enabledSSO)
	{
		case SSO_DISABLED:
		{
			retStr.append("(DISABLED)");
			break;
		}
		case SSO_MAY_MATCH:
		{
			retStr.append("(MAY_MATCH)");
			break;
		}
		case SSO_MUST_MATCH:
		{
			retStr.append("(MUST_MATCH)");
			break;
		}
		case SSO_REQUIRED:
		{
			retStr.append("(REQUIRED)");
			break;
		}
		default:
		{
			retStr.append("(**UNDEFINED**)");
		}		
	}
	
	try
	{
		SSOClass ssoObject = null;
		Iterator it = vSSOClasses.iterator();
		while (it.hasNext() )						//get the next SSO mechanism
		{
			ssoObject = (SSOClass)it.next();		//get it
			retStr.append(" : ");
			retStr.append(ssoObject.getClass().getName());
		}
	}
	catch (Exception e)
	{
 		System.out.println("SSOManager/toString: Exception on toString attempt");
	}
    return retStr.toString();	
}		//**** method toString()


/**
 * This <b>version</b> method returns the version string of the SSO manager.
 * <p>
 * PARAMETERS: none
 */
public synchronized String version()
{
	return versionStr;
}


}	//****class SSOManager
