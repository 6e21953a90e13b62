package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.webservices.internal.axis.handlers.CookieHeaderProcessor;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of the CookieHeaderProcessor that forwards the portal
 * cookies, except restricted ones.  Can be turned off via system property.
 */
public class CookieHeaderProcessorImpl implements CookieHeaderProcessor 
{

	private static final String RESTRICTED_COOKIES_PROP_NAME =  
		"portlet.wsrpportletcontainer.restrictedcookies";
	private static final String RESTRICTED_COOKIES_DELIMETER = ",";

	private static final String FORWARD_COOKIES_SWITCH_PROP_NAME = 
		"portlet.wsrpportletcontainer.forwardcookies";

	private final HttpServletRequest SERVLET_REQUEST;

	/**
	 * Constructor.
	 * @param portletRequest the portlet request.  Cookie data is pulled 
	 * from here when processCookieHeader is called.
	 */
	public CookieHeaderProcessorImpl( PortletRequest portletRequest ) 
	{
		// The request is captured once here. When the WSRP broker builds this processor, the
		// request is the wrapper from ThreadSafePortletRenderRequest.
		SERVLET_REQUEST = portletRequest.getHttpServletRequest();
	}

	/**
	 * Return the cookie header merged with the portal cookies, or the
	 * original value if there are none or forwarding is switched off.
	 */
	public String processCookieHeader( String cookieHeader ) 
	{

		// Now pull in any more cookies that may be intersting
		Cookie[] portalCookies = SERVLET_REQUEST.getCookies();
		
		// Default to original value
		String headerToReturn = cookieHeader;

		// getCookies() returns null when the request has no cookies. Forwarding stays on unless
		// the property is "false", ignoring case. An unset property or any other value keeps it
		// on.
		if( portalCookies != null 
				&& !"false".equalsIgnoreCase( System.getProperty( FORWARD_COOKIES_SWITCH_PROP_NAME ) ) ) 
		{

			headerToReturn = mergeCookies( cookieHeader, portalCookies );
		}

		return headerToReturn;
	}

	/**
	 * This method takes cookie data and adds it to an "Cookie" header request.
	 * 
	 * @param origHeader bases for return value
	 * @param cookiesToAdd to add to response.
	 * @return the origHeader with the cookies added.
	 */
	private String mergeCookies( String origHeader, Cookie[] cookiesToAdd )
	{
		// This buffer will be the return value
		StringBuffer bufferOfReturnValue = new StringBuffer( origHeader );

		// Read from the system property on every merge, so a change applies from the next request.
		Set restrictedCookies = getRestrictedCookies();
		
		for( int i = 0; i < cookiesToAdd.length; i++ )
		{
			Cookie nextCookie = cookiesToAdd[ i ];
			// A name already in the header keeps its existing value, and the portal cookie of that
			// name is not added.
			String cookieName = nextCookie.getName();
			//only add cookie it it isn't restrticeted and there isn't already
			// a cookie with that name
			if( !restrictedCookies.contains( cookieName ) 
				&& !containsCookie( origHeader, cookieName ) )
			{    		
				// Not there, go ahead and appened the cookie
				if( bufferOfReturnValue.length() > 0 )
				{
					// The separator is ';' with no space. For example, "a=1" plus portal cookie
					// b=2 gives "a=1;b=2", and an empty header gives "b=2".
					bufferOfReturnValue.append( ";" );
				}
				bufferOfReturnValue.append( cookieName );
				bufferOfReturnValue.append( "=" );
				bufferOfReturnValue.append( nextCookie.getValue() );
			}
		}
		return bufferOfReturnValue.toString();
	}

	/**
	 * Get the set of Restricted Cookie names (cookies that should not be forwarded to remote producers).
	 * @return the restricted cookie names, empty if none are configured.
	 */
	private Set getRestrictedCookies()
	{
		Set restrictedCookiesToReturn = new HashSet();
		
		String excludedCookies = System.getProperty( RESTRICTED_COOKIES_PROP_NAME );
		if( excludedCookies != null  )
		{
		    // Parse the property value 
			StringTokenizer cookiesToRestrictTokenizer = new StringTokenizer( excludedCookies, RESTRICTED_COOKIES_DELIMETER );
			// Tokens are not trimmed, so "a, b" restricts "a" and " b" but not "b". Empty tokens
			// from ",," are skipped.
			while( cookiesToRestrictTokenizer.hasMoreTokens() )
			{
				String nextCookie = cookiesToRestrictTokenizer.nextToken();
				restrictedCookiesToReturn.add( nextCookie );
			}		
		}
		
		return restrictedCookiesToReturn;
	}

	/**
	 * Returns true if the given cookie name is already in the Cookie header.
	 * @param origHeader the original cookie header string.
	 * @param cookieName The name of the cookie in question.
	 * @return whether an occurrence of the name that starts a cookie entry is followed by '='.
	 */
	private boolean containsCookie( String origHeader, String cookieName )
	{
		boolean valueToReturn = false;

		int indexOfCookieName = origHeader.indexOf( cookieName );
		while( indexOfCookieName != -1 && !valueToReturn ) 
		{
			// The name must start the header or follow a separator, skipping spaces
			int prevCharIndex = indexOfCookieName - 1;
			while( prevCharIndex >= 0 && origHeader.charAt( prevCharIndex ) == ' ' )
			{
				prevCharIndex--;
			}
			boolean atNameStart = prevCharIndex < 0 
				|| origHeader.charAt( prevCharIndex ) == ';' 
				|| origHeader.charAt( prevCharIndex ) == ',';
			// Start looking from where we found the header
			int nextCharIndex = indexOfCookieName + cookieName.length();
			char nextChar = ' ';

			// Skipping the WS
			while( nextChar == ' ' && nextCharIndex < origHeader.length() ) 
			{
				// Spaces after the name are skipped. For example, "sid =x" finds '=' for name
				// "sid" and counts as present, while "sid2=x" finds '2' and does not.
				nextChar = origHeader.charAt( nextCharIndex++ );
			}

			// If we have a = token then we have found a cookie with
			// that name.
			if( nextChar == '=' && atNameStart ) 
			{
				valueToReturn = true;
			}            
			indexOfCookieName = ( indexOfCookieName < origHeader.length() ) 
				? origHeader.indexOf( cookieName, indexOfCookieName + 1 ) : -1;
		}	
		return valueToReturn;
	}
}
