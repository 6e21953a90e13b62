/*
 * Keeps a set of HTTP cookies and turns it into Cookie request header values for a given URL.
 * Cookies live in one Hashtable keyed by domain, path and name joined together, so a newer cookie
 * with the same three parts replaces the older one. processCookieHeaders reads Set-Cookie headers
 * from a connection and stores those whose domain fits the origin host; getCookieRequest later
 * filters the stored set by expiry, domain, path and the secure flag and orders it by path length.
 * domainMatches is the host test used for both.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class CookieState
  implements Serializable
{
	private final static LogWrapper LOG = new LogWrapper(CookieState.class, "com.ixrotia.common");

  private static final long serialVersionUID = 1L;
  /**
   * When true, setCookie logs each stored cookie's name.
   */
  public static boolean DEBUG = false;
  Hashtable cookies;

  public CookieState()
  {
    cookies = new Hashtable();
  }

  public Enumeration getCookies()
  {
    return cookies.elements();
  }

  public void setCookie( Cookie cookie )
  {
    // The key is plain concatenation, for example example.com, / and sid give example.com/sid.
    cookies.put( cookie.getDomain() + cookie.getPath() + cookie.getName(),
                 cookie );
    if ( DEBUG )
    {
      LOG.debug( "Cookie set: " + cookie.getName() );
    }
  }

  public void setCookie( String cookie_string )
  {
  	// An empty mydomain gives a cookie without a Domain attribute an empty domain, which
  	// getCookieRequest treats as matching every host.
  	setCookie( cookie_string, "" );
  }

  public void setCookie( String cookie_string, String mydomain )
  {
    Cookie cookie = new Cookie( cookie_string, mydomain );
    setCookie( cookie );
  }

  /**
   * Returns name=value pairs joined by "; ", or an empty string when no cookie fits.
   */
  public String getCookieRequest( URL url )
  {
    StringBuffer request = new StringBuffer();
    Vector appropriateCookies = new Vector();
    boolean first_time = true;
    Date now = new Date();
    Enumeration e = cookies.elements();
    while ( e.hasMoreElements() )
    {
    	Cookie cookie = (Cookie)e.nextElement();
      // Cookies with no name, or with a null value from a token that had no equals sign, are
      // skipped.
      if ( cookie == null ||
           StringUtils.isEmpty( cookie.getName() ) ||
           cookie.getValue() == null )
      {
      	continue;
      }
      else if ( cookie.getExpires() == null ||
    		        cookie.getExpires().after( now ) )
    	{
    		String host = cookie.getDomain().toLowerCase();
        // An empty domain matches any host.
        if ( StringUtils.isEmpty( host ) ||
             domainMatches( url.getHost(), host ) )
        {
        	String path = cookie.getPath().toLowerCase();
          // The path test is a case-insensitive prefix test against the URL's file part, which
          // includes any query string.
          if ( ( StringUtils.isEmpty( path ) ||
          	     url.getFile().toLowerCase().startsWith( path ) ) &&
               ( !cookie.isSecure() ||
               	 url.getProtocol().equalsIgnoreCase( "https" ) ) )
          {
          	// Put the cookie in the appropriateCookies vector, longest path first.
            boolean loginurl_cookie_set = false;
       			if ( appropriateCookies.size() == 0 )
       			{
        			appropriateCookies.addElement( cookie );
        			loginurl_cookie_set = true;
        		}
        		else
        		{
        			// Inserts before the first cookie with a shorter path, so equal lengths keep
        			// arrival order; with /a/b and / stored, a new /a goes between them. If none
        			// is shorter, it is appended.
        			for ( int i=0; i<appropriateCookies.size(); i++ )
        			{
        				if ( ((Cookie)appropriateCookies.elementAt( i )).getPath().length() <
        				     cookie.getPath().length() )
        				{
        					appropriateCookies.insertElementAt( cookie, i );
        					loginurl_cookie_set = true;
        					break;
        				}
        			}
        		}
        		if( !loginurl_cookie_set )
        		{
        			appropriateCookies.addElement( cookie );
        		}
          }
        }
     }
    }
    for ( Enumeration e1 = appropriateCookies.elements() ; e1.hasMoreElements() ;)
    {
      Cookie cookie = (Cookie)e1.nextElement();
      if ( !first_time )
      {
        request.append( "; ");
      }
      first_time = false;
      request.append( cookie.getName() );
      request.append( "=" );
      request.append( cookie.getValue() );
    }
    return request.toString();
  }


  /** Returns true if any cookies were set. */
  public boolean processCookieHeaders( URLConnection url_connection )
  {
  	boolean result = false;
    LOG.debug("Parsing headers...");
    // Header index 0 can be the HTTP status line, whose key is null, and the loop stops at the
    // first null key, so counting starts at 1.
    int index = 1;
    String key = url_connection.getHeaderFieldKey( index );
    while ( key != null )
    {
      LOG.debug( "Header: " + key );
      if ( key.equalsIgnoreCase( "set-cookie" ) )
      {
      	String cookie_string =  url_connection.getHeaderField( index );
        LOG.debug( "Cookie header found" );
        if ( !StringUtils.isEmpty( cookie_string ) )
        {
        	String originHost = url_connection.getURL().getHost();
        	// A domain response header, if present, fills in a missing Domain attribute; otherwise
        	// the origin host is used.
        	Cookie cookie = new Cookie( cookie_string, url_connection.getHeaderField("domain") );
        	if ( StringUtils.isEmpty( cookie.getDomain() ) )
        	{
        		cookie.domain = originHost;
        	}
        	// Cookies whose domain does not cover the originating host are dropped.
        	if ( domainMatches( originHost, cookie.getDomain() ) )
        	{
        		setCookie( cookie );
        		result = true;
        	}
        	else
        	{
        		LOG.debug( "Cookie domain does not match host: " + cookie.getDomain() );
        	}
        }
      }
      index++;
      key = url_connection.getHeaderFieldKey( index );
    }

    return result;
  }

  public CookieState cloneLivePanSessionCookies()
  {
  	// Copies only cookies whose expiry date is still in the future; cookies with no expiry are
  	// left out, and the copy holds the same Cookie objects.
  	CookieState state = new CookieState();
  	Date now = new Date();
  	Enumeration e = cookies.elements();
    while( e.hasMoreElements() )
    {
      Cookie cookie = (Cookie)e.nextElement();
      if ( cookie.getExpires() != null &&
           cookie.getExpires().after( now ) )
      {
      	state.setCookie( cookie );
      }
	}
	return state;
  }
  
  /**
   * Removes the named cookie from the cookie set.
   * 
   * @param cookieName the name of the desired cookie
   */
  public void removeCookieNamed ( String cookieName )
  {
  	// Removes the name under every domain and path; removing through the iterator avoids changing
  	// the table while walking it.
  	Iterator i = cookies.entrySet().iterator();
  	while ( i.hasNext() )
  	{
  		Map.Entry e = (Map.Entry)i.next();
  		Cookie cookie = (Cookie)e.getValue();
  		if ( cookie.getName().equals( cookieName ) )
  		{
  			i.remove();
  		}
  	}
  }

  private static boolean domainMatches( String host, String domain )
  {
    if ( host == null || domain == null )
    {
      return false;
    }
    String h = host.toLowerCase();
    String d = domain.toLowerCase();
    if ( d.startsWith( "." ) )
    {
      d = d.substring( 1 );
    }
    // A domain that is only a dot matches nothing.
    if ( d.length() == 0 )
    {
      return false;
    }
    return h.equals( d ) || h.endsWith( "." + d );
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
