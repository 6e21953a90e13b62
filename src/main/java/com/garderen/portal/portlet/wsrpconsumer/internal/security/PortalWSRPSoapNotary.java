package com.garderen.portal.portlet.wsrpconsumer.internal.security;

import com.garderen.webservices.toolkit.security.MultiKeyNotary;

/**
 * Notary that takes its version, subject, extended data and key data from the current thread's
 * WSRP security context.
 */
public class PortalWSRPSoapNotary extends MultiKeyNotary
{

    /**
     * Every value comes from this thread's WSRPSecurityContext. createSecurityContext must have
     * run on this thread before signing.
     */
    protected String getVersion()
    {
        return WSRPSecurityContext.getCurrentSecurityContext().getVersion();
    }

    protected String getSubject() throws Exception
    {
        return WSRPSecurityContext.getCurrentSecurityContext().getSubject();
    }

    protected String getExtended() throws Exception
    {
        return WSRPSecurityContext.getCurrentSecurityContext().getExtended();
    }

    /**
     * subject and extended are not used; the key is the one stored in the context.
     */
    protected byte[] getKeyData(String subject, String extended) throws Exception
    {
        return WSRPSecurityContext.getCurrentSecurityContext().getKeyData();
    }

}
