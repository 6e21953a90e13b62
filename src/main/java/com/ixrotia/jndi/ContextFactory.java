package com.ixrotia.jndi;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Factory for generating new Contexts.
 * @see javax.naming.Context
 * @see javax.naming.ldap
 */

public class ContextFactory {

    private static final LogWrapper LOG = new LogWrapper(ContextFactory.class,"com.ixrotia.jndi");
    private static boolean debug = JNDIUtils.getDebug();

    private Hashtable env = new Hashtable();

    /**
     * Constuctor takes the Environment of a Context and configures itself appropriately.
     * Depending on the security protocol, the SocketFactory may be configured.
     */
    public ContextFactory(Hashtable env) throws NamingException{
        // The socket factory entry is removed only for a non-empty protocol other than "ssl"; a
        // missing or empty protocol keeps it.
        String securityProtocol = (String)env.get(Context.SECURITY_PROTOCOL);

        // Remove the SSL Socket Factory if not using SSL.
        if ( !StringUtils.isEmpty(securityProtocol) && !securityProtocol.equals("ssl") ) {
            // This changes the caller's own table, because env is stored by reference below, not
            // copied.
            env.remove("java.naming.ldap.factory.socket");
        }

        this.env = env;
    }

    /** Creates a new Context. */
    public Context getNewContext() throws NamingException {

        LdapContext context = null;

        long start = -1;
        long finish = -1;

        // Timing happens only when debug is on and level 5 logging is enabled; otherwise start
        // stays -1 and nothing is logged.
        if (debug &&  LOG.willLogAtLevel(LogWrapper.DEBUG))
            start = System.currentTimeMillis();

        // Every call opens a new context with no request controls; nothing is cached here.
        context = new InitialLdapContext(env, new Control[0]);

        if (debug &&  LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            finish = System.currentTimeMillis();
            LOG.debug("ContextFactory.getNewContext: took "+(finish-start)+" ms");
        }
        return context;

    }


}
