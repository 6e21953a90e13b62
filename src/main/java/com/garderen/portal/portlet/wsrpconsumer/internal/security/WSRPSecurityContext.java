package com.garderen.portal.portlet.wsrpconsumer.internal.security;

import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpConsumer;
import com.garderen.portal.util.DigestUtils;

import java.io.UnsupportedEncodingException;

import oasis.names.tc.wsrp.v1.types.RegistrationContext;

/**
 * The WSRPSecurityContext contains the subject, extended and key data upon registration in order
 * for the notary to sign the SOAP requests. The working version of this object must be set in a
 * Thread local WSRPConsumer calls must be wrapped in the registration information.
 */
public class WSRPSecurityContext
{
    /**
     * One context per thread. The notary reads it while signing, so set it before a consumer call
     * and clear it after.
     */
    private static ThreadLocal currentContextThreadLocal = new ThreadLocal();
    /**
     * The same version for every context.
     */
    private static final String VERSION = "1.1";

    private final String extended;
    private final String subject;
    private final byte[] keyData;

    /**
     * Constructor.
     * 
     * @param subject The WSRP Subject argument for the WS-Security login that authenticates the
     *        WSRP registration handle
     * @param extended The extended data argument for WS-Security. For registered applications this
     *        is the registration handle.
     * @param keyData The key data of the WS-Security login.
     */
    public WSRPSecurityContext(String subject, String extended, byte[] keyData)
    {
        this.subject = subject;
        this.extended = extended;
        // keyData is kept as given, not copied.
        this.keyData = keyData;
    }

    /**
     * This returns the current thread local security context.
     * 
     * @return current thread local security context
     */
    public static WSRPSecurityContext getCurrentSecurityContext()
    {
        // get the security context from thread local
        return (WSRPSecurityContext) currentContextThreadLocal.get();
    }

    /**
     * Sets the current thread local to a security context for an unregistered application.
     */
    public static void createSecurityContext()
    {
        // Unregistered form: extended is "wsrp-registration-service" followed by the consumer ID.
        // For ID "c1", extended is "wsrp-registration-servicec1", digested without the final "1".
        String subject = WsrpConsumer.getInstance().getID();
        String extended = "wsrp-registration-service"+subject;
        // the digest leaves out the last byte of the input
        byte[] keyData;
        try
        {
            byte[] input = extended.getBytes("ASCII");
            keyData = DigestUtils.calcMD5(input, input.length - 1);
        } catch (UnsupportedEncodingException exception)
        {
            // An unsupported charset leaves an empty key rather than failing.
            keyData = new byte[0];
        }

        WSRPSecurityContext securityContext = new WSRPSecurityContext(subject, extended, keyData);
        currentContextThreadLocal.set(securityContext);
    }

    /**
     * This is a convenience method for creating that sets the current thread local to the
     * appropriate wsrp security context.
     * 
     * @param wsrpPortletApplication - the wsrp portlet application to set as current
     */
    public static void createSecurityContext(WsrpPortletApplicationSpiImpl wsrpPortletApplication)
    {
        // subject is the consumer ID in both forms; only extended and the key differ.
        String subject = WsrpConsumer.getInstance().getID();

        RegistrationContext regContext = wsrpPortletApplication.getRegistrationContext();
        // Without a registration context the unregistered form is used, with its own extended
        // value and key.
        if (regContext == null)
        {
            // none registered application
            createSecurityContext();
        } else
        {
            // For a registered application extended is the registration handle.
            String extended = regContext.getRegistrationHandle();

            // Get the registration username
            String username = null;
            if (wsrpPortletApplication.containsRegistrationProperty("com.garderen.wsrp.registration.username"))
                username = wsrpPortletApplication.getRegistrationProperty(
                        "com.garderen.wsrp.registration.username").getValue();
            String passwordHash = null;
            if (wsrpPortletApplication.containsRegistrationProperty("com.garderen.wsrp.registration.password"))
                passwordHash = wsrpPortletApplication.getRegistrationProperty(
                        "com.garderen.wsrp.registration.password").getValue();
            byte[] keyData; // the key data of the WS-Security login.
            // The key is the MD5 of "username:passwordHash" without its last byte; "u:h" is
            // digested as "u:". If either property is absent, the key is empty.
            if (username != null && passwordHash != null)
            {
                // the digest leaves out the last byte of the input
                try
                {
                    byte[] input = (username + ":" + passwordHash).getBytes("ASCII");
                    keyData = DigestUtils.calcMD5(input, input.length - 1);
                } catch (UnsupportedEncodingException exception)
                {
                    keyData = new byte[0];
                }
            } else
            {
                keyData = new byte[0];
            }

            WSRPSecurityContext securityContext = new WSRPSecurityContext(subject, extended,
                    keyData);
            currentContextThreadLocal.set(securityContext);
        }
    }

    /**
     * Clears the current security context.
     */
    public static void clearCurrentSecurityContext()
    {
        // getCurrentSecurityContext returns null until the next createSecurityContext on this
        // thread.
        currentContextThreadLocal.set(null);
    }

    String getSubject()
    {
        return this.subject;
    }

    String getExtended()
    {
        return this.extended;
    }

    byte[] getKeyData()
    {
        return this.keyData;
    }

    String getVersion()
    {
        return VERSION;
    }
}
