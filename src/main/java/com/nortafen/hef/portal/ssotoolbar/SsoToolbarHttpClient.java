package com.nortafen.hef.portal.ssotoolbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Sends commands to the SSO server over http.  The methods are protected
 * so they can be reached from subclasses and test routines.
 */
public class SsoToolbarHttpClient {

  /**
     * Setup logging.
     */
    private static Logger mLogger = Logger.getLogger(SsoToolbarHttpClient.class.getName());


    //
    //  MEMBER DATA
    //
    private String ssoUrl = "";
    /**
     * While this is null, commands are still sent, just without any SSO cookie.
     */
    private Cookie ssoCookie = null;
    /**
     * 30000 ms is 30 seconds.
     */
    private int connectionTimeout = 30000; // in ms.

    /**
     *
     * Set the url of the SSO Server to use to send commands too.
     *
     * @param url Url of the SSO Server to use.
     */
    protected void setSsoUrl(String url) {
        ssoUrl = url;

        // Make cookie is also set correctly for domain
        Cookie cookie = getSsoCookie();
        if(cookie != null) {
            // Sets the cookie domain to the host of ssoUrl
            cookie.setDomain(getSsoDomainFromUrl(ssoUrl));
            setSsoCookie(cookie);
        }
    }
    /**
     *
     * @return The SSO Server's url.
     */
    protected String getSsoUrl() { return ssoUrl; }

    /**
     *
     * sets the cookies based on name and value, the rest of the cookie
     * info is filled in with default values.
     *
     * @param name  The cookie name
     * @param value The value of the cookie
     */
    protected void setSsoCookie(String name, String value) {
        // The domain comes from the current URL; if none is set yet it is empty until setSsoUrl
        // moves the cookie.
        setSsoCookie(createSsoCookie(name, value));
    }
    /**
     *
     * sets the cookie for SSO
     *
     * @param cookie A Cookie
     */
    protected void setSsoCookie(Cookie cookie) { ssoCookie = cookie; }

    /**
     *
     * returns the current cookie
     */
    protected Cookie getSsoCookie() { return ssoCookie; }

    /**
     *
     * set the http connection timeout for commands sent to SSO
     * in milliseconds.
     */
    protected void setConnectionTimeout(int millis) { connectionTimeout = millis; }

    /**
     *
     * returns the connection timeout in milliseconds.
     */
    protected int getConnectionTimeout() { return connectionTimeout; }

    /**
     *
     * Create a Cookie object.
     *
     * @param name Name of the cookie
     * @param value Value of the cookie
     */
    protected Cookie createSsoCookie(String name, String value) {
 //true = secure, false = notSecure
        return new Cookie(getSsoDomainFromUrl(getSsoUrl()), name, value, "/", null, false);
    }

    /**
     *
     * Parse the url and return the host
     * @param url A valid url, i.e -  http://sso.example:8888/TEST.jsp
     * @return the host: sso.example
     */
    protected String getSsoDomainFromUrl(String url) {
        // A malformed or empty URL gives "", and the problem is logged only at FINE.
        String domain = "";
        URL rurl;
        try {
            rurl = new URL(url);
            domain = rurl.getHost();
        }
        catch (MalformedURLException mue) {
            mLogger.fine("getSsoDomainFromUrl: url is malformed!" + mue);
        }
        return domain;
    }


    /**
     *
     * Debug method that will log http headers
     *
     * @param headers[] A array of Header objects;
     */
    protected void logHttpHeaders(Header[] headers) {
        if (mLogger.isLoggable(Level.FINE)) {
            for (int i = 0; i < headers.length; i++) {
                mLogger.fine("SSO failed: " + headers[i]);
            }
        }
    }

    /**
     *
     * @param command The command sent to the SSO server
     * @return The http body from the response from rfidsso
     */
    protected String executeHttpCommand(String command ) {

        // The command is appended as-is with no separator, so ssoUrl must already end where the
        // command path begins.
        String fullUrl = getSsoUrl() + command;

        //
        // Some debug code to understand the exact SSO request.
        //
        mLogger.fine("SSO command: " + fullUrl);
        // This text is returned when execution throws or the status is neither 200 nor 302;
        // callers can only tell the outcomes apart by the returned string.
        String retval = "SSO connection failed.";
        //create the http state info with the SSO cookie.
        HttpState initialState = new HttpState();
        if (getSsoCookie() != null) {
            initialState.addCookie(getSsoCookie());
        }
        else {
             mLogger.fine( "SSO Cookie not set or is null.");
        }
        // 0 = compatibility cookie policy
        initialState.setCookiePolicy(0);
       //initialize the http client
       // We try and talk to the SSO server every time so we are always
      // working with a brand new http client per command
      HttpClient client = new HttpClient();
      //set the connection timeout
      client.setConnectionTimeout(getConnectionTimeout());
      mLogger.fine( "SSO connection Timeout set to: " + getConnectionTimeout());
      client.setState(initialState);
       GetMethod method = new GetMethod(fullUrl);
       try {
         int statusCode = client.executeMethod(method);
            // A 302 is not followed; it is treated as a redirect to the login page and gets its
            // own message.
            if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                //Means rfidsso redirected us to login page
                mLogger.severe( "SSO failed: " + fullUrl );
                mLogger.severe( "SSO failed: " + method.getStatusLine() );
                logHttpHeaders(method.getResponseHeaders());
                //means we are not logged in on desktop client
                retval = "Error: Not logged into SSO Desktop Client.";
            }
            else if (statusCode != HttpStatus.SC_OK) {
                mLogger.severe( "SSO failed: " + fullUrl );
                mLogger.severe( "SSO failed: " + method.getStatusLine() );
                logHttpHeaders(method.getResponseHeaders());
            }
            else if (statusCode == HttpStatus.SC_OK) {
                //This means no problems

 /**
                   * Read the response body. This will only return the body for
                   * simplicity, but this is how most webservers return status
                   */
                    if (method.getResponseHeader("Content-Length") != null) {
                        retval = method.getResponseBodyAsString();
                    }
                    else {
                        retval = "";
                        // Without a Content-Length the body is read line by line using the
                        // platform default charset. Every line, including the last one, gets "\n",
                        // so line endings are normalised and a final newline is always present.
                        InputStream in = method.getResponseBodyAsStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            retval += line + "\n";
                        }
                        // The stream is closed only after a complete read; the connection itself
                        // is released in the finally block either way.
                        in.close();
                    }
                    mLogger.fine("SSO returned: " + retval );
            }
       }
       catch (Exception e) {
           // Exceptions are not propagated; the caller receives the failure text set above.
           mLogger.severe( "SSO failed: " + e.toString() );
           mLogger.log(Level.FINE, "SSO Exception", e);
       }
       finally {
         // This always runs, so the connection is returned even after an error; a failure while
         // releasing is ignored.
         try { method.releaseConnection(); } catch (Exception ioe) { }
       }
      return retval;
    } /* end of executeHttpCommand */
}  /* end of class */
