/*
 * Renders a portal toolbar of single sign-on applications. The constructor seeds a Properties
 * table with defaults, and initProperties overlays module bean properties and admin-folder
 * template documents on it. doView calls initProperties first, because every later step reads that
 * table. When the session's cached timestamp has expired, doView configures the HTTP client from
 * the request's SSO cookie, fetches the application list and stores the list and a new timestamp
 * in the session. printToolbar reads that session text back, parses it into (id, label) pairs and
 * fills the button and toolbar MessageFormat templates.
 */
package com.nortafen.hef.portal.ssotoolbar;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.PortalModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.util.HEFStringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SsoToolbarModule extends PortalModule {

  // Session Variable Constants
  public static final String SSO_LAST_CACHE = "SSO_LAST_CACHE";
  public static final String SSO_TEXT = "SSO_TEXT";
  /**
   * Session keys for the raw and JavaScript-escaped "name=value" cookie strings that
   * initSsoHttpClient caches.
   */
  public String SSO_COOKIE = "SSO_COOKIE";
  public String SSO_COOKIE_JS = "SSO_COOKIE_JS";

  // Property Constants
  public static final String SSO_CACHE_SECONDS = "SSO_CACHE_SECONDS";
  /**
   * Cache and timeout defaults are not put in the properties table; they are applied as fallbacks
   * in printProperties, needsRefresh and initSsoHttpClient.
   */
  protected static final String SSO_CACHE_SECONDS_D = "300";
  public static final String SSO_TIMEOUT_SECONDS = "SSO_TIMEOUT_SECONDS";
  protected static final String SSO_TIMEOUT_SECONDS_D = "30";
  public static final String SSO_COOKIE_NAME = "SSO_COOKIE_NAME";
  protected static final String SSO_COOKIE_NAME_D = "SSOTICKET";
  public static final String SSO_URL = "SSO_URL";
  protected static final String SSO_URL_D = "http://login-server.example";
  public static final String SSO_LOGIN_CMD = "SSO_LOGIN_CMD";
  /**
   * MessageFormat pattern: {0} and {1} receive the encoded username and password in doSsoLogin.
   */
  protected static final String SSO_LOGIN_CMD_D = "/?SSOCMD=SSOLOGIN&AUTH_METHOD=SSO&USERNAME={0}&PASSWORD={1}";
  public static final String SSO_LOGOFF_CMD = "SSO_LOGOFF_CMD";
  protected static final String SSO_LOGOFF_CMD_D = "/?SSOCMD=SSOLOGOFF";
  public static final String SSO_CLOSE_CMD = "SSO_CLOSE_CMD";
  protected static final String SSO_CLOSE_CMD_D = "/?SSOCMD=SSOCLOSE&RELOAD=false";
  public static final String SSO_APPLIST_CMD = "SSO_APPLIST_CMD";
  protected static final String SSO_APPLIST_CMD_D = "/?SSOCMD=APPLIST";
  public static final String SSO_RUN_APP_CMD = "SSO_RUN_APP_CMD";
  protected static final String SSO_RUN_APP_CMD_D = "/?SSOCMD=GETLOGINVARS&LOGINURL=";
  public static final String SSO_CHANGE_PASSWORD_CMD = "SSO_CHANGE_PASSWORD_CMD";
  protected static final String SSO_CHANGE_PASSWORD_CMD_D = "/?SSOCMD=SSOCHANGEPW&AUTH_METHOD=SSO&OPENPAGE=TRUE";
  public static final String SSO_CHECK_COOKIE = "SSO_CHECK_COOKIE";
  protected static final String SSO_CHECK_COOKIE_D = "true";
  public static final String SSO_TOOLBAR_TEMPLATE = "SSO_TOOLBAR_TEMPLATE";
  protected static final String SSO_TOOLBAR_TEMPLATE_D = "<table border=\"1\" style=\"color: #000000; background-color: #d1def2\"><tr>{0}</tr></table>";
  public static final String SSO_BUTTON_TEMPLATE = "SSO_BUTTON_TEMPLATE";
  /**
   * Doubled single quotes are MessageFormat's escape for a literal quote. {0} is the application
   * id passed to runSsoApp, and {1} is the label used in both the status text and the cell.
   */
  protected static final String SSO_BUTTON_TEMPLATE_D = "<td onclick=\"javascript:runSsoApp(''{0}'');\" onmouseover=\"this.style.cursor=''hand''; this.style.textDecoration=''underline''; window.status=''Run {1}'';\" onmouseout=\"this.style.textDecoration=''none''; window.status='''';\"><b><span style=\"color: #003366; font-size: 11\">{1}</span></b></td>";
  public static final String SSO_LAUNCH_TEMPLATE = "SSO_LAUNCH_TEMPLATE";
  protected static final String SSO_LAUNCH_TEMPLATE_D = "<script language='javascript'>\n</script>";
  public static final String SSO_SHOW_REFRESH = "SSO_SHOW_REFRESH";
  protected static final String SSO_SHOW_REFRESH_D = "false";
  public static final String SSO_APP_NAME_SUFFIX = "SSO_APP_NAME_SUFFIX";
  protected static final String SSO_APP_NAME_SUFFIX_D = "_Portal";
  public static final String SSO_SHOW_ADV_ADMIN = "SSO_SHOW_ADV_ADMIN";
  protected static final String SSO_SHOW_ADV_ADMIN_D = "false";


  /**
   * Effective settings for this module instance: defaults from the constructor, overridden by
   * initProperties and storeDocumentValue.
   */
  private Properties properties = new Properties();
  private static Logger mLogger = Logger.getLogger(SsoToolbarModule.class.getName());
  /**
   * One client per module instance; only initSsoHttpClient sets its URL, timeout and cookie, and
   * the command methods reuse whatever was last set.
   */
  private SsoToolbarHttpClient client = new SsoToolbarHttpClient();

  public SsoToolbarModule( PortalModuleBean bean , PortalPageContext pageContext, String jspFilename ) {
    super( bean, pageContext, jspFilename );

    // Defaults for every key except SSO_CACHE_SECONDS and SSO_TIMEOUT_SECONDS, so getPropertyValue
    // returns null for those two until a bean property supplies them.
    properties.setProperty( SSO_COOKIE_NAME,                        SSO_COOKIE_NAME_D                       );
    properties.setProperty( SSO_URL,                                SSO_URL_D                               );
    properties.setProperty( SSO_LOGIN_CMD,                          SSO_LOGIN_CMD_D                         );
    properties.setProperty( SSO_LOGOFF_CMD,                         SSO_LOGOFF_CMD_D                        );
    properties.setProperty( SSO_CLOSE_CMD,                          SSO_CLOSE_CMD_D                         );
    properties.setProperty( SSO_APPLIST_CMD,                        SSO_APPLIST_CMD_D                       );
    properties.setProperty( SSO_RUN_APP_CMD,                        SSO_RUN_APP_CMD_D                       );
    properties.setProperty( SSO_CHANGE_PASSWORD_CMD,                SSO_CHANGE_PASSWORD_CMD_D               );
    properties.setProperty( SSO_CHECK_COOKIE,                       SSO_CHECK_COOKIE_D                      );
    properties.setProperty( SSO_SHOW_REFRESH,                       SSO_SHOW_REFRESH_D                      );
    properties.setProperty( SSO_APP_NAME_SUFFIX,                    SSO_APP_NAME_SUFFIX_D                   );
    properties.setProperty( SSO_SHOW_ADV_ADMIN,                     SSO_SHOW_ADV_ADMIN_D                    );
    properties.setProperty( SSO_TOOLBAR_TEMPLATE,                   SSO_TOOLBAR_TEMPLATE_D                  );
    properties.setProperty( SSO_BUTTON_TEMPLATE,                    SSO_BUTTON_TEMPLATE_D                   );
    properties.setProperty( SSO_LAUNCH_TEMPLATE,                    SSO_LAUNCH_TEMPLATE_D                   );

  }

  public int getIID()                            {
    return getBean().getID();
  }

  public String getLaunchViewURL()            {
    return getBean().getFullViewURL("view_launch");
  }

  public String getRefreshViewURL()            {
    return getBean().getFullViewURL("view_refresh");
  }

  /**
   * Admin requests only reload settings, so printProperties afterwards shows the current
   * overrides.
   */
  public void doAdmin( HttpServletRequest request, HttpServletResponse response ) throws PortalModuleException {
    initProperties();
  }

  public void printProperties() {

    // Cache and timeout are read straight from the bean because the properties table has no
    // default for them.
    String cacheS = getBean().getProperty( SSO_CACHE_SECONDS );
    cacheS = cacheS == null ? SSO_CACHE_SECONDS_D:cacheS ;
    println( formatPropertyRow( SSO_CACHE_SECONDS, cacheS ) );

    String timeoutS = getBean().getProperty( SSO_TIMEOUT_SECONDS );
    timeoutS = timeoutS == null ? SSO_TIMEOUT_SECONDS_D:timeoutS ;
    println( formatPropertyRow( SSO_TIMEOUT_SECONDS, timeoutS ) );

    println( formatPropertyRow( SSO_COOKIE_NAME     ) );
    println( formatPropertyRow( SSO_URL             ) );
    println( formatPropertyRow( SSO_APPLIST_CMD     ) );
    println( formatPropertyRow( SSO_RUN_APP_CMD     ) );
    println( formatPropertyRow( SSO_CHECK_COOKIE    ) );
    println( formatPropertyRow( SSO_SHOW_REFRESH    ) );
    println( formatPropertyRow( SSO_APP_NAME_SUFFIX ) );

    // Compared case-sensitively here, whereas SSO_CHECK_COOKIE is lower-cased before comparison.
    String advAdmin = properties.getProperty( SSO_SHOW_ADV_ADMIN, SSO_SHOW_ADV_ADMIN_D );
    if( advAdmin.equals("true") ) {
      println( formatPropertyRow( SSO_SHOW_ADV_ADMIN ) );
    }

  }


  protected String formatPropertyRow( String name ) {
    return formatPropertyRow( name, properties.getProperty( name ) );
  }

  /**
   * Values are concatenated as-is, so a null value prints as the text null.
   */
  protected String formatPropertyRow( String name, String value ) {
    return "<tr><td>" + name + "</td><td>" + value + "</td></tr>";
  }

  /*****************************************************************************
   *
   *        --Definition of doView() for the user
   *
   ****************************************************************************/
  public void doView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {
    // Must run before needsRefresh, which reads SSO_CACHE_SECONDS from the refreshed table.
    initProperties();
    if( needsRefresh() ) {
      initSsoHttpClient( request );
      mLogger.fine( "SSO toolbar is being refreshed" );
      // With cookie checking disabled, the list is fetched even without a cookie.
      if(
        this.client.getSsoCookie() == null &&
        properties.getProperty( SSO_CHECK_COOKIE ).toLowerCase().equals("true")
      ) {
          mLogger.fine( "SSO User not logged into desktop: " + getPortalPageContext().getCurrentUser().getProperty( "logon" ) );
          // No timestamp is stored on this path, so the next view retries. The message has no ";",
          // so formatToolbar shows it as a single button.
          setAppList( "Error: Not logged into SSO Desktop Client." );
      } else {
        setAppList( this.doGetAppList() );
        putSessionValue( SSO_LAST_CACHE, new Long( System.currentTimeMillis() ) );
      }
    }
  }

  public void printToolbar() {
    println( formatToolbar( getAppList() ) );
  }



  /**
   * Returns true when the list stored in the session is older than the cache period, or when no
   * list has been stored yet.
   */
  protected boolean needsRefresh() {

    int cacheTime = 300;
    try {
      // A missing property gives new Integer(null), which throws NumberFormatException, so the
      // 300-second default stays.
      cacheTime = new Integer( getPropertyValue( SSO_CACHE_SECONDS )).intValue() ;
      mLogger.fine( "SSO_CACHE_SECONDS Custom Property set to: " + cacheTime + " seconds" );
    } catch ( NumberFormatException nfe ) {
      mLogger.fine( "SSO_CACHE_SECONDS Custom Property not set to a time.  Using a 5 min default" );
    }
    cacheTime = cacheTime * 1000;

    long currentTime = System.currentTimeMillis();
    // Stays at -1000 when the session value is absent or not a Long; the resulting
    // NullPointerException or ClassCastException is swallowed below.
    long cacheTimeSession = -1000L;

    try
    {
      cacheTimeSession = ((Long)getSessionValue(SSO_LAST_CACHE)).longValue() ;
    } catch ( Exception nfe )
    {}

    // Example: a 300 s cache and a last fetch at T gives T+300000 < now. With no stored time,
    // 300000-1000 is far below the current epoch millis, so the method returns true.
    return (cacheTime + cacheTimeSession) < currentTime;

  }


  /**
   * Only non-null sources override, so unset keys keep their constructor default or an earlier
   * override held by this instance.
   */
  protected void initProperties() {
    setBeanPropertyValue( SSO_CACHE_SECONDS   );
    setBeanPropertyValue( SSO_TIMEOUT_SECONDS );
    setBeanPropertyValue( SSO_COOKIE_NAME     );
    setBeanPropertyValue( SSO_URL             );
    setBeanPropertyValue( SSO_APPLIST_CMD     );
    setBeanPropertyValue( SSO_RUN_APP_CMD     );
    setBeanPropertyValue( SSO_CHECK_COOKIE    );
    setBeanPropertyValue( SSO_SHOW_REFRESH    );
    setBeanPropertyValue( SSO_APP_NAME_SUFFIX );
    setBeanPropertyValue( SSO_SHOW_ADV_ADMIN  );
    setBeanPropertyValue( SSO_CLOSE_CMD  );
    setBeanPropertyValue( SSO_LOGIN_CMD  );
    setBeanPropertyValue( SSO_LOGOFF_CMD  );
    setBeanPropertyValue( SSO_CHANGE_PASSWORD_CMD  );

    setDocumentPropertyValue( SSO_TOOLBAR_TEMPLATE  );
    setDocumentPropertyValue( SSO_BUTTON_TEMPLATE   );
    setDocumentPropertyValue( SSO_LAUNCH_TEMPLATE   );
  }

  public String getPropertyValue( String name ) {
    return properties.getProperty( name );
  }

  /**
   * A bean value of blank text still overrides, becoming an empty string after trimming.
   */
  protected void setBeanPropertyValue( String name ) {
    String s = getBean().getProperty( name );
    if( s != null )
      properties.setProperty( name,  s.trim() );
  }

  /**
   * Template text comes from documents in the module's admin folder rather than from bean
   * properties.
   */
  protected void setDocumentPropertyValue( String name ) {
    MetaStoreFolder folder    = getBean().getAdminFolder();
    MetaStoreDocument document = folder.getDocument( name );
    if( document != null )
      properties.setProperty( name,  document.getText().trim() );
  }

  /**
   * Blank input falls back to the built-in template only for the three template names; any other
   * name stores the value unchanged.
   */
  public void storeDocumentValue( String name, String value ) {
    //set the defaults if the value passed in is empty;
    if( value == null || value.trim().equals("") ) {
      if( name.equals( SSO_TOOLBAR_TEMPLATE ) ) {
        value = SSO_TOOLBAR_TEMPLATE_D ;
      } else if( name.equals( SSO_BUTTON_TEMPLATE ) ) {
        value = SSO_BUTTON_TEMPLATE_D ;
      } else if( name.equals( SSO_LAUNCH_TEMPLATE ) ) {
        value = SSO_LAUNCH_TEMPLATE_D ;
      }
    }
    MetaStoreFolder folder = getBean().getAdminFolder();
    MetaStoreDocument document = folder.getDocument( name, true );
    document.setContents( value );
    // Reloads the stored text so this instance uses it immediately, trimmed like other document
    // values.
    setDocumentPropertyValue( name );
  }


  /**
   * Sets the client's URL and timeout, then, if cookie checking is enabled, passes on the
   * request's SSO cookie and caches it in the session or clears the cached copies.
   */
  protected void initSsoHttpClient( HttpServletRequest request ) {
    this.client.setSsoUrl( getPropertyValue( SSO_URL ) );

    int timeout = 30;
    try {
      // Null or non-numeric input keeps 30 s; the seconds are converted to milliseconds for the
      // client.
      timeout = new Integer( getPropertyValue( SSO_TIMEOUT_SECONDS )).intValue();
    } catch ( NumberFormatException nfe ) {
      mLogger.fine( "SSO_TIMEOUT_SECONDS Custom Property not set to a time.  Using a 30s default." );
    }
    this.client.setConnectionTimeout( timeout * 1000 );

    if( getPropertyValue( SSO_CHECK_COOKIE ).toLowerCase().equals("true") ) {
      String cookie = getCookieFromHeader( request, getPropertyValue( SSO_COOKIE_NAME ) );
      if( cookie != null ) {
        this.client.setSsoCookie( getPropertyValue( SSO_COOKIE_NAME ), cookie );

        //Cache the sso cookie in a session variable so it does not need to be collected each time
        putSessionValue(
          this.SSO_COOKIE,
          getPropertyValue( SSO_COOKIE_NAME ) + "=" + cookie
        );

        // Escape backslashes, then double quotes, for use inside a JavaScript string
        StringBuffer sb = new StringBuffer( cookie );
        // offset indexes the unmodified cookie, while each insertion shifts later text in sb right
        // by one. count adds that shift, so a\b\c gets inserts at 1 and then 4, giving a\\b\\c.
        int offset = 0, count = 0;
        while( offset != -1 ) {
          offset = cookie.indexOf("\\", offset );
          if( offset != -1 ) {
            sb.insert( offset+count, "\\" );
            offset = offset + 1;
            count++;
          }
        }

        // cookie is reset to the backslash-escaped text so offsets match sb again, and count
        // restarts. Example: a"b becomes a\"b.
        offset = 0;
        cookie = sb.toString();
        count = 0;
        while( offset != -1 ) {
          offset = cookie.indexOf("\"", offset );
          if( offset != -1 ) {
            sb.insert( offset+count, "\\" );
            offset = offset + 1;
            count++;
          }
        }


        //Cache the escaped sso cookie in a session variable for use in JavaScript
        putSessionValue(
          this.SSO_COOKIE_JS,
          getPropertyValue( SSO_COOKIE_NAME ) + "=" + sb.toString()
        );

      } else {
        //No sso cookie present, so clear the cached values
        this.removeSessionValue( this.SSO_COOKIE  );
        this.removeSessionValue( this.SSO_COOKIE_JS  );
      }
    }
  }

  /**
   * Returns the value of the first Cookie header entry named name, or null when the header or the
   * entry is absent.
   */
  protected String getCookieFromHeader( HttpServletRequest request, String name ) {
    String header = request.getHeader( "Cookie" );
    if( header == null )
      return null;
    StringTokenizer st = new StringTokenizer( header, ";" );
    while( st.hasMoreElements() ) {
      String token = st.nextToken().trim();
      if( token.startsWith( name + "=" ) ) {
        mLogger.fine( "SSO Cookie found: " + name );
        // Everything after the first "=" is kept, so "A=1; SSOTICKET=x=y" yields x=y.
        return token.substring( token.indexOf("=") + 1  );
      }
    }
    return null;
  }






  public String formatToolbar( String applist ) {
    return formatToolbar( applist, ";" );
  }

  /**
   * delim only selects the branch; parsing itself uses parseAppList's fixed ";" and newline
   * delimiters.
   */
  public String formatToolbar( String applist, String delim ) {
    StringBuffer sb = new StringBuffer();
    if( applist.indexOf(delim) != -1 ) {
      String [][] ordered = parseAppList( applist );
      for( int i = 0; i < ordered.length; i++ ) {
        sb.append( formatButton( ordered[i] ) );
      }
    } else {
      // Plain text such as an error message becomes one button with id SsoLogin; an empty list
      // yields one empty-labelled button.
      sb.append( formatButton( new String[] { "SsoLogin", applist } ) );
    }
    // The refresh view URL becomes the button's {0} argument, so it is handed to runSsoApp like an
    // application id.
    if( getPropertyValue( SSO_SHOW_REFRESH ).equals("true") ) {
      sb.append( formatButton( new String[] { getRefreshViewURL(), "Refresh" } ) );
    }
    String list[] = new String[] { sb.toString() };
    // The buttons are passed as an argument rather than as pattern text, so braces and quotes in
    // them are not interpreted by MessageFormat.
    return MessageFormat.format( getPropertyValue( SSO_TOOLBAR_TEMPLATE ), list );
  }

  public String[][] parseAppList( String applist ) {
    return parseAppList( applist, "applist:", "\n", ";", 2, 3 );
  }

  /**
   * Parses one application per appDelim-separated line into {id, label}, keeping only lines whose
   * hrefField ends with SSO_APP_NAME_SUFFIX.
   */
  public String[][] parseAppList(
      String applist,
      String chop,
      String appDelim,
      String fieldDelim,
      int nameField,
      int hrefField
    )
  {
    // Drops chop.length() characters without checking that they match chop; text shorter than the
    // prefix makes substring throw.
    applist = applist.substring( chop.length() );

    StringTokenizer st = new StringTokenizer( applist, appDelim );
    ArrayList ordered = new ArrayList( st.countTokens() );

    int count = 0;
    while( st.hasMoreElements() ) {
      count = 0;
      // StringTokenizer skips empty fields, so "x;;Mail;mail_Portal" counts Mail as field 2.
      StringTokenizer fields = new StringTokenizer( st.nextToken(), fieldDelim );
      boolean found = false;
      String [] app = new String[2];
      while( fields.hasMoreElements() ) {
        count++;
        String field = fields.nextToken().trim();
        // Example: line "x;Mail;mail_Portal" gives label Mail from field 2, and field 3 loses its
        // "_Portal" suffix (matched case-insensitively), giving id mail.
        if( count == nameField ) {
          app[1] = field;
        } else if( count == hrefField ) {
          try {
            // An empty suffix always matches, and lastIndexOf("") is the length, so the field is
            // kept whole.
            if( field.toLowerCase().endsWith( getPropertyValue( SSO_APP_NAME_SUFFIX ).toLowerCase() ) ) {
              field = field.substring( 0 , field.toLowerCase().lastIndexOf( getPropertyValue( SSO_APP_NAME_SUFFIX ).toLowerCase() ) );
              found = true;
            }
          } catch( Exception e ) {
            mLogger.severe( "SSO Error getting app from web app field: " + field );
          }
          app[0] = field;
        }
      }
      // Lines without a matching href field, including lines with fewer than three fields, are
      // omitted from the result.
      if( found ) {
        ordered.add( app );
      }
    }

    return (String [][])ordered.toArray( new String[0][0] );

  }



  /**
   * Escapes each element and fills the button template, with element 0 as {0} and element 1 as
   * {1}.
   */
  public String formatButton( String [] app ) {
    String [] escaped = new String[ app.length ];
    for( int i = 0; i < app.length; i++ ) {
      escaped[i] = escapeButtonValue( app[i] );
    }
    return MessageFormat.format( getPropertyValue( SSO_BUTTON_TEMPLATE ), escaped );
  }

  // Escapes a value for use inside a JavaScript string within an HTML attribute, or as HTML text
  private static String escapeButtonValue( String value ) {
    // A null value is passed on as null, which MessageFormat renders as the text null.
    if( value == null )
      return null;
    StringBuffer sb = new StringBuffer( value.length() + 16 );
    for( int i = 0; i < value.length(); i++ ) {
      char c = value.charAt( i );
      switch( c ) {
        case '\\': sb.append( "\\\\" ); break;
        // Quotes become a backslash plus an HTML entity: the attribute decodes the entity back to
        // a quote, and JavaScript then sees it escaped.
        case '\'': sb.append( "\\&#39;" ); break;
        case '"':  sb.append( "\\&quot;" ); break;
        case '&':  sb.append( "&amp;" ); break;
        case '<':  sb.append( "&lt;" ); break;
        case '>':  sb.append( "&gt;" ); break;
        case '\n': sb.append( "\\n" ); break;
        case '\r': sb.append( "\\r" ); break;
        default:   sb.append( c );
      }
    }
    return sb.toString();
  }


  /**
   * Returns the list text cached in the session by doView, or an empty string before the first
   * fetch.
   */
  public String getAppList() {
    String s = (String)getSessionValue( SSO_TEXT );
    if(s == null)
      s = "";
    return s;
  }

  public void setAppList( String applist ) {
    putSessionValue( SSO_TEXT, applist );
    mLogger.fine( "SSO Applist: " + applist );
  }

  public String doGetAppList() {
    // Sends the configured list command through the shared client; the reply is stored as-is by
    // setAppList and later parsed by printToolbar.
    return this.client.executeHttpCommand( getPropertyValue( SSO_APPLIST_CMD ) );
  }

  String doSsoRunApp( String app ) {
    // The application id is appended to the command unencoded.
    return this.client.executeHttpCommand( getPropertyValue( SSO_RUN_APP_CMD ) + app );
  }

  String doSsoLogin( String username, String password ) {
    // Both credentials are passed through HEFStringUtils.encode before substitution into the login
    // pattern.
    return this.client.executeHttpCommand( MessageFormat.format( getPropertyValue( SSO_LOGIN_CMD ), new String[] { HEFStringUtils.encode( username ), HEFStringUtils.encode( password ) } ) );
  }

  /**
   * Logoff and close send fixed commands through the same client settings.
   */
  String doSsoLogoff(  ) {
  	return this.client.executeHttpCommand( getPropertyValue( SSO_LOGOFF_CMD ) );
  }

  String doSsoClose(  ) {
  	return this.client.executeHttpCommand( getPropertyValue( SSO_CLOSE_CMD ) );
  }




}
