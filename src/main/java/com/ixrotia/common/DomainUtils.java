package com.ixrotia.common;

import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.log.LogWrapper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This class deals with understanding domains
 */
public class DomainUtils {

	private static final LogWrapper LOG = new LogWrapper(DomainUtils.domainUtilsClass == null ? (DomainUtils.domainUtilsClass = classForName("com.ixrotia.common.DomainUtils")) : DomainUtils.domainUtilsClass, "com.ixrotia.common");
	
	private static final String _DEFAULT_DOMAIN = "portal.http.host";
	private static final String _NUMERIC_CHARS  = "0123456789";
	private static final String _ALPHANUMERIC_CHARS = "0123456789" +
													  "abcdefghijklmnopqrstuvwxyz" +
													  "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String _DNS_SAFE_CHARS = "0123456789" +
												  "abcdefghijklmnopqrstuvwxyz" +
												  "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
												  "-";

	/**
	 * Can't be instantiated
	 */
	private DomainUtils() {
	}

	/**
	 * Gets the domain name of the server portal is running
	 * @param context The portal page context being processed
	 */
	public static String getDomain(PortalPageContext context) {
		if (context == null)
			return getDomain();
		else
			return getDomain(context.getRequest());
	}

	/**
	 * Gets the domain name of the server portal is running on
	 * @param context The portal page context being processed
	 */
	public static String getDomain(PageContext context) {
		if (context == null)
			return getDomain();
		else
			return getDomain((HttpServletRequest)context.getRequest());
	}

	/**
	 * Gets the domain name of the server portal is running on
	 * @param request The request being processed
	 */
	public static String getDomain(HttpServletRequest request) {
		if (request == null)
			return getDomain();
		else
			return getDomain(RedirectUtils.getHostName(request));
	}

	/**
	 * Takes a potential domain name. If not valid, returns the default
	 * @param domain The domain name
	 */
	public static String getDomain(String domain)
	{
		// The fallback order is: the trimmed argument, then the portal.http.host system property,
		// then the local host name, then the local address, then "localhost".
		if (!com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(domain))
			return domain.trim();
		
		// If one is not found in the properties file, use the server settings
		Props.load("properties.txt");
		
		domain = System.getProperty(_DEFAULT_DOMAIN);

		if (!com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(domain))
			return domain.trim();

		String address = "localhost";
		try
		{
			InetAddress inetAddress = InetAddress.getLocalHost();
			address = inetAddress.getHostAddress();
			domain = inetAddress.getHostName();

			// An empty host name falls back to the numeric address of the local host.
			if (com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(domain))
				domain = address;
		}
		catch (UnknownHostException e)
		{
			LOG.error("Unknown host name " + domain);
			domain = address;
		}
		
		return domain;
	}

	/**
	 * Gets the domain name of the server. If there is not an entry in properties, will instead use the host properties of the
	 * InetAddress class. If that does not work, returns "localhost"
	 */
	public static String getDomain() {
		return getDomain("");
	}

	/**
	 * Returns whether this is a valid domain name
	 * @param domain The domain
	 */
	public static boolean isValidDomainName(String domain) {
		// Both localhost and raw IP addresses are rejected before the labels are checked. A single
		// label such as "host" passes.
		if (domain == null || com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(domain) || domain.equalsIgnoreCase("localhost") || isValidIPAddress(domain))
			return false;

		// If we split up on the dots, each of the subdomains needs to be
		// valid
		StringTokenizer st = new StringTokenizer(domain, ".");
		if (domain.startsWith(".") || domain.indexOf("..") != -1)
			return false;
		String s;
		while (st.hasMoreTokens())
		{
			s = st.nextToken();
			
			if (!isValidSubdomainName(s))
				return false;
		}

		return true;
	}

	/**
	 * Returns whether this is a valid IP address
	 * @param ipString The address
	 */
	public static boolean isValidIPAddress(String ipString) {
		if (ipString == null)
			return false;
		
		int length = ipString.length();
		
		if (length < 1)
			return false;
		
		String substring;
		int count = 0;
		int sublength;
		StringTokenizer st = new StringTokenizer(ipString, ".");
		if (ipString.startsWith(".") || ipString.endsWith(".") || ipString.indexOf("..") != -1)
			return false;
		
		while (st.hasMoreTokens())
		{
			substring = st.nextToken();
			sublength = substring.length();
			
			if (sublength < 1 || sublength > 3)
				return false;
			
			try
			{
				if (_NUMERIC_CHARS.indexOf(substring.charAt(0)) == -1 || Integer.parseInt(substring) > 255)
					return false;
				count++;
			}
			catch (NumberFormatException nfe)
			{
				return false;
			}
		}
		
		if (count != 4)
			return false;
		
		return true;
	}

	/**
	 * Returns whether this is a valid subdomain name.
	 * It must start with a number or letter, and be made up of
	 * following characters: numbers, letters, or a dash
	 * @param subdomainName The domain
	 */
	public static boolean isValidSubdomainName(String subdomainName) {
		if (subdomainName == null)
			return false;
		
		int length = subdomainName.length();
		
		if (length < 1)
			return false;
		
		char ch;
		for (int charNum = 0; charNum < length; charNum++)
		{
			ch = subdomainName.charAt(charNum);

			// The first character must be from only numbers and letters
			if ( charNum == 0 )
				if ( _ALPHANUMERIC_CHARS.indexOf(ch) == -1 )
					return false;

			// General case
			if ( _DNS_SAFE_CHARS.indexOf(ch) == -1 )
				return false;
		} // for
		
		return true;
	}

	static Class domainUtilsClass; /* synthetic field */
	static Class classForName(String className) /* synthetic method */
	{
	    try 
	    {
	        return Class.forName(className);
	    }
	    catch(ClassNotFoundException e) 
	    {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
