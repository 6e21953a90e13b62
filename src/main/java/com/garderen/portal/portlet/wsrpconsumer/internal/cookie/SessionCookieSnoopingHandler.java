package com.garderen.portal.portlet.wsrpconsumer.internal.cookie;

import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * An Axis handler that will listen to SOAP communication and spy for session cookie data. All
 * communication is handled by WSRP4j JAX-RPC Client code, so this mechanism is used to snoop for
 * session cookie.
 */
public class SessionCookieSnoopingHandler extends BasicHandler
{

    /**
     * Each thread may have a session cookie listener.
     */
    private static ThreadLocal sessionCookieListeners = new ThreadLocal();

    /**
     * @see org.apache.axis.Handler#invoke(MessageContext)
     */
    public void invoke(MessageContext messageContext)
    {
        // Only threads that registered a listener are inspected; for others the message passes
        // untouched.
        SessionCookieListener currentListener = (SessionCookieListener) sessionCookieListeners.get();
        if (currentListener != null)
        {
            String cookieHeader = messageContext.getStrProp("Cookie");
            if (cookieHeader != null)
            {
                int indexOfSessionCookie = cookieHeader.indexOf("JSESSIONID");
                if (indexOfSessionCookie != -1)
                {
                    // The value after the "=" following JSESSIONID, up to the next ";", is
                    // announced, trimmed. For "JSESSIONID=abc" that is "abc".
                    int indexOfEquals = cookieHeader.indexOf("=", indexOfSessionCookie);
                    int indexOfEnd = cookieHeader.indexOf(";", indexOfEquals);
                    if (indexOfEnd == -1)
                    {
                        indexOfEnd = cookieHeader.length();
                    }
                    String cookieID = cookieHeader.substring(indexOfEquals + 1, indexOfEnd).trim();

                    currentListener.announceSessionCookie(cookieID);
                }
            }
        }
    }

    /**
     * Sets the session cookie listener for the current thread.
     * 
     * @param sessionCookieListener - the session cookie listener.
     */
    public static void setSessionCookieListener(SessionCookieListener sessionCookieListener)
    {
        // The listener is per thread, so each thread must call clearSessionCookieListener when
        // done. Otherwise a pooled thread keeps announcing to it.
        sessionCookieListeners.set(sessionCookieListener);
    }

    /**
     * Clears the session cookie listener for the current thread.
     */
    public static void clearSessionCookieListener()
    {
        sessionCookieListeners.set(null);
    }
}
