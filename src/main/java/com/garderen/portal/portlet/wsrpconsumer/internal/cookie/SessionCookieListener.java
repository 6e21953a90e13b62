package com.garderen.portal.portlet.wsrpconsumer.internal.cookie;

/**
 * A listener for finding out the session cookie value from a SOAP communication, used by the WSRP4j
 * JAX-RPC client SOAP communication to allow sessions.
 */
public interface SessionCookieListener
{
    /**
     * This method gets called when a session cookie is found in the SOAP communication.
     * 
     * @param cookieValue - cookie value to save.
     */
    public void announceSessionCookie(String cookieValue);

}
