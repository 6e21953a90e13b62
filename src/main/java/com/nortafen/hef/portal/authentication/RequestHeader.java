package com.nortafen.hef.portal.authentication;

import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class implements Request Header Single Sign On using the
 * header name specified in the Vignette properties.txt file.
 */
public class RequestHeader implements SSOClass {
// header type definitions
	public static final int UNDEFINED = -1;
	public static final int SESSION = 0;
	public static final int HEADER = 1;
	public static final int ATTRIBUTE = 2;
	public static final int PARAMETER = 3;
	public static final int COOKIE = 4;

	public static final String TEXT_UNDEFINED = "UNDEFINED";
	public static final String TEXT_SESSION = "SESSION";
	public static final String TEXT_HEADER = "HEADER";
	public static final String TEXT_ATTRIBUTE = "ATTRIBUTE";
	public static final String TEXT_PARAMETER = "PARAMETER";
	public static final String TEXT_COOKIE = "COOKIE";

	static final String PROPERTY_SSO_REQUEST_HEADER_NAME =
		"com.nortafen.hef.sso.RequestHeader.name";
	static final String PROPERTY_SSO_REQUEST_HEADER_IP =
		"com.nortafen.hef.sso.RequestHeader.ip";
	static final String PROPERTY_SSO_REQUEST_HEADER_TYPE =
		"com.nortafen.hef.sso.RequestHeader.type";
    public RequestHeader() {
    }

/**
 * Gets the properties specified in the Vignette configuration settings
 * @param aProperties Vignette properties
 */
    public boolean setProperties (Properties aProperties){
        properties = new Properties(aProperties);

		// get the name of the request header used for SSO
		String propertyValue = null;
		try
		   {
		      propertyValue =
		      properties.getProperty(PROPERTY_SSO_REQUEST_HEADER_NAME);
		   }
		   catch (Exception e)
		   {
			System.out.println("RequestHeader/setProperties: Exception getting RequestHeader header name property [" + PROPERTY_SSO_REQUEST_HEADER_NAME + "] from Vignette's properties.txt; RequestHeader SSO disabled");
			return false;
		   }
		if (null == propertyValue)
		   {
		    System.out.println("RequestHeader/setProperties: Empty RequestHeader header name property [" + PROPERTY_SSO_REQUEST_HEADER_NAME + "] from Vignette's properties.txt; RequestHeader SSO disabled");
			return false;
		   }
		headerName = propertyValue;

		// get the request header type used for SSO
		try
		   {
		      propertyValue = properties.getProperty(PROPERTY_SSO_REQUEST_HEADER_TYPE);
		   }
		   catch (Exception e)
		   {
			System.out.println("RequestHeader/setProperties: Exception getting RequestHeader header type ["+PROPERTY_SSO_REQUEST_HEADER_TYPE+"] from Vignette's properties.txt; RequestHeader SSO disabled");
			return false;
		   }
			if (null == propertyValue)
			{
				System.out.println("RequestHeader/setProperties: Empty RequestHeader header type property [" + PROPERTY_SSO_REQUEST_HEADER_TYPE + "] in properties.txt; RequestHeader SSO disabled");
				return false;
			}
			if (propertyValue.equalsIgnoreCase(TEXT_SESSION))
			{
				headerType = SESSION;
			}
			else if (propertyValue.equalsIgnoreCase(TEXT_HEADER))
			{
				headerType = HEADER;
			}
			else if (propertyValue.equalsIgnoreCase(TEXT_ATTRIBUTE))
			{
				headerType = ATTRIBUTE;
			}
			else if (propertyValue.equalsIgnoreCase(TEXT_PARAMETER))
			{
				headerType = PARAMETER;
			}
			else if (propertyValue.equalsIgnoreCase(TEXT_COOKIE))
			{
				headerType = COOKIE;
			}
			else
			{
				System.out.println("RequestHeader/setProperties: Invalid value [" + propertyValue + "] specified for [" + PROPERTY_SSO_REQUEST_HEADER_TYPE + "] in Vignette's properties.txt; RequestHeader SSO disabled");
			return false;
			}

    						String typeText = null;
    						switch (headerType)
    						{
    						case SESSION:
    							typeText = TEXT_SESSION;
    							break;
    						case HEADER:
    						   typeText = TEXT_HEADER;
    						   break;
    						case ATTRIBUTE:
    						    typeText = TEXT_ATTRIBUTE;
    						    break;
    						case PARAMETER:
    						    typeText = TEXT_PARAMETER;
    							break;
    						case COOKIE:
    							typeText = TEXT_COOKIE;
    							break;
    						case UNDEFINED:
    						default:
    							typeText = TEXT_UNDEFINED;
    						}

		System.out.println("RequestHeader/setProperties: RequestHeader SSO headerType is " + typeText);


		// get the list of servers allowed - check that host for all requests.
		try
		{
			propertyValue = properties.getProperty(PROPERTY_SSO_REQUEST_HEADER_IP);
		}
		catch (Exception e)
		{
		    System.out.println("RequestHeader/setProperties: Exception getting RequestHeader source IP property [" + PROPERTY_SSO_REQUEST_HEADER_IP +"] from Vignette's properties.txt; RequestHeader SSO disabled");
			return false;
		}

		// build the ip address management list
		if (null != propertyValue)
		{
				ssoIPMgr.buildIPList(propertyValue);
				System.out.println("RequestHeader/setProperties: RequestHeader SSO valid IPs are "
					+ ssoIPMgr.getIPString());
		}
		else if ((SESSION == headerType) || (ATTRIBUTE == headerType))
		{
				System.out.println("RequestHeader/setProperties: RequestHeader SSO all IPs are valid");
		}
		else
		{
				System.out.println("RequestHeader/setProperties: No RequestHeader source IP property [" + PROPERTY_SSO_REQUEST_HEADER_IP + "] for a value that any client can send; RequestHeader SSO disabled");
				return false;
		}

		return true;
		}

/**
 * Performs SSO when a user requests login through Request Header Single Sign On
 * @param request http request requesting login
 */
    public SSOToken signin(HttpServletRequest request) {
        /*
         * SSOToken holds a status and username. Status is -1 (unknown),
         * 0 (success) or 1 (error).
         */
        SSOToken ok = new SSOToken();

		// ssodebug processing - local var to avoid requiring the ssoDebugSet method from the interface
		boolean SSODebug = false;
		String sDebug = null;
		sDebug = request.getParameter("SSODEBUG");
		if(null != sDebug)
		{
		    SSODebug = true;
		}
	   if (SSODebug) System.out.println("RequestHeader/signin: begin");

		// check for valid IP addresses - if client IP is not in list, return unknown
		// so that the regular user logon screen is invoked.
		if (SSODebug) System.out.println("RequestHeader/signin: Processing vIPAddrs");
		String requestIP = request.getRemoteAddr();
		if (null == requestIP)
		{
		    ok.setStatus(SSOToken.UNPROCESSED);
		    return ok;
		}
		boolean matchIP = false;
		matchIP = ssoIPMgr.validIP(requestIP);
		if (false == matchIP)
		{
		    ok.setStatus(SSOToken.UNPROCESSED);
		    return ok;
		}

 		// get the header value from client specified by request
 		if (SSODebug) System.out.println("RequestHeader/signin: Getting header");
 		String sHeader = null;
 		switch (headerType)
 		{
 		case SESSION:
 		{
 		HttpSession session = null;
 		session = request.getSession(false);
 		if (null != session)
 		{
 		sHeader = (String)session.getAttribute(headerName);
 		}
 		break;
 		}
 		case HEADER:
 		sHeader = request.getHeader(headerName);
 		break;
 		case ATTRIBUTE:
 		sHeader = (String)request.getAttribute(headerName);
 		break;
 		case PARAMETER:
 		sHeader = request.getParameter(headerName);
 		break;
 		case COOKIE:
 		{
 		Cookie[] cookies = null;
 		cookies = request.getCookies();
 		int cSize = -1;
 		if ((null != cookies) && (0 != (cSize = cookies.length)))
 		{
 		Cookie cookie = null;
 		for (int i=0;i<cSize;i++)
 		{
 		cookie = cookies[i];
 		if (cookie.getName().equals(headerName))
 		{
 		// found the cookie - get it and exit the loop
 		sHeader = cookie.getValue();
 		break;
 		}
 		}
 		}
 		break;
 		}
 		case UNDEFINED:
 		{
 		;
 		}
 		}
		if (SSODebug) System.out.println("RequestHeader/signin: Header value is [" + sHeader + "]");

 		if(null == sHeader)
 		{
        ok.setStatus(SSOToken.UNPROCESSED);
	    return ok;
 		}
		
		// get the token and user from the header
		// has user been entered as request header? process and return status:
		// success with the user name, otherwise error
		RequestHeaderToken requestHeaderToken = new RequestHeaderToken(sHeader);
		String requestHeaderUser = requestHeaderToken.getUserName();
		System.out.println("RequestHeader/signin: Header attribute found - RequestHeader SSO User is " + requestHeaderUser);
		if ((null == requestHeaderUser) || (0 == requestHeaderUser.length()))
		{
	        ok.setStatus(SSOToken.FAILED_WITH_COOKIE);
		}
		else
		{
	        ok.setUser(requestHeaderUser);
	        ok.setStatus(SSOToken.SUCCEEDED);
		}
        return ok;
    }

/**
 * Performs post processing request
 * @param request http request requesting login
 * @param user not used
 */
    public synchronized boolean postProc(HttpServletRequest request, HttpServletResponse response, String user) {
        return true;
      }

	private Properties properties;
	private String headerName = null;
	private int headerType = UNDEFINED;
	SSOIPMgr ssoIPMgr = new SSOIPMgr();

}
