package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class Cookie
  implements Serializable
{
	private final static LogWrapper LOG = new LogWrapper(Cookie.class, "com.ixrotia.common");

	private static final long serialVersionUID = 1L;
	public String cookie = "";
	String name = "";
	String value = "";
	Date expires = null;
	String domain = "";
	String path = "/";
	boolean secure;

	public Cookie()
	{
	}

	public Cookie( String name, String value, Date expires, String path, String domain, boolean secure )
	{
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
	}

	public Cookie( final String cookie_string )
	{
		// Passes an empty fallback domain, so the domain stays empty unless the string has a
		// Domain attribute.
		parseSetCookie( cookie_string, "" );
	}

	public Cookie( final String cookie_string, final String mydomain )
	{
		parseSetCookie( cookie_string, mydomain );
	}

	/**
	 * The string must not be null. A leading "Set-Cookie:" is dropped, ignoring case. Tokens are
	 * split on ';', and attribute names are matched ignoring case. An attribute with
	 * an empty value keeps the field's default. The first other token is read as name=value; any
	 * later one (HttpOnly, Max-Age, SameSite and the like) is ignored.
	 */
	public void parseSetCookie( String cookie_string, String mydomain )
	{
		cookie_string = cookie_string.trim();
		if ( cookie_string.toUpperCase().startsWith( "SET-COOKIE:" ) )
		{
			cookie_string = cookie_string.substring( "SET-COOKIE:".length() );
		}
		StringTokenizer tokens = new StringTokenizer( cookie_string, ";" );
		boolean pair_read = false;
		while ( tokens.hasMoreTokens() )
		{
			String token = tokens.nextToken().trim();
			if ( token.toUpperCase().startsWith( "PATH=" ) )
			{
				if ( token.indexOf( '=' ) + 1 < token.length() )
				{
					path = token.substring( token.indexOf( '=' ) + 1 ).trim();
				}
			}
			else if ( token.toUpperCase().startsWith( "DOMAIN=" ) )
			{
				if ( token.indexOf( '=' ) + 1 < token.length() )
				{
					domain = token.substring( token.indexOf( '=' ) + 1 ).trim();
				}
			}
			else if ( token.toUpperCase().startsWith( "EXPIRES=" ) )
			{
				if ( token.indexOf( '=' ) + 1 < token.length() )
				{
					try
					{
						// Two forms are tried: the date parts joined by dashes, then by spaces. If
						// both fail the failure is logged and expires keeps its previous value.
						DateFormat dateFormat = new SimpleDateFormat( "EEE, d-MMM-yyyy HH:mm:ss z", java.util.Locale.US );
						expires = dateFormat.parse( token.substring( token.indexOf( '=' ) + 1 ).trim() );
					}
					catch ( ParseException ex1 )
					{
						try
						{
							DateFormat dateFormat = new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss z", java.util.Locale.US );
							expires = dateFormat.parse( token.substring( token.indexOf( '=' ) + 1 ).trim() );
						}
						catch ( ParseException ex2 )
						{
							LOG.info("[Cookie].[parseSetCookie] Date parse failure. " + ex2.toString());
						}
					}
				}
			}
			else if ( token.equalsIgnoreCase( "SECURE" ) )
			{
				secure = true;
			}
			else if ( !pair_read )
			{
				pair_read = true;
				int eq_index = token.indexOf( '=' );
				if ( eq_index == token.length() )
				{
					name = token.substring( 0, token.indexOf( '=' ) ).trim();
					value = "";
				}
				else if ( eq_index != -1 )
				{
					name = token.substring( 0, token.indexOf( '=' ) ).trim();
					value = token.substring( token.indexOf( '=' ) + 1 ).trim();
				}
				else
				{
					// A token without '=' gives a null value, and CookieState never sends such a
					// cookie.
					name = token.trim();
					value = null;
				}
			}
		}

		// this is to make sure that the domain is not empty or null, if it
		// is, and mydomain parameter is not null, then set the domain to
		// the mydomain parameter.
		if ( StringUtils.isEmpty( domain ) && mydomain != null )
		{
			domain = mydomain;
		}
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getPath()
	{
		return path;
	}

	public String getDomain()
	{
		return domain;
	}

	public Date getExpires()
	{
		return expires;
	}

	public boolean isSecure()
	{
		return secure;
	}

	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
