/*
 * Pools JNDI directory contexts so callers can borrow and return them instead of opening a new
 * connection each time. The environment is built from system properties, keyed first by the
 * service ID and then by the standard "java.naming" names. init must run first, because it builds
 * the ContextFactory that start needs. start then fills an array of ContextHandle objects that
 * share one AvailabilityListener, and hands them to a Monitor. Borrowers poll the handles until a
 * deadline and block briefly on this object between passes; returnContext and returnBadContext
 * wake them with notify. When the pool is disabled, every call goes straight to the factory or
 * closes the context.
 */
package com.ixrotia.jndi;

import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class ContextPoolService extends GenericService implements ContextPool {
    /**
     * The logger is built from the class cached in contextPoolServiceClass, which is filled on
     * first use through classForName.
     */
    private static final LogWrapper LOG = new LogWrapper(ContextPoolService.contextPoolServiceClass == null ? (ContextPoolService.contextPoolServiceClass = classForName("com.ixrotia.jndi.ContextPoolService")) : ContextPoolService.contextPoolServiceClass, "com.ixrotia.jndi");
    /**
     * Set only by init; while it stays null, start refuses to run.
     */
    private ContextFactory factory;
    /**
     * Created by start and discarded by stop; returnContext calls forceTest on it after every
     * return.
     */
    private Monitor monitor;
    private static final String SERVICE_INFO = "Generic JNDI Context Pool Service";
    private static final String SERVICE_NAME = "Generic JNDI Context Pool";
    private static final String SERVICE_DESCRIPTION = "Generic JNDI Context Pool Service";
    /**
     * Default wait for a free context, in milliseconds; init reads the "timeout" parameter in
     * seconds and multiplies it by 1000.
     */
    private long timeout = 60000L;
    /**
     * Default lease in milliseconds, passed to each handle's getContext; the "lease" parameter is
     * also read in seconds.
     */
    private long lease = 45000L;
    /**
     * The default of 600000 ms is ten minutes; init sets it to -1 when sleepEnabled is false.
     */
    private long sleep = 600000L;
    /**
     * Number of handles that start creates; being a byte, any poolsize parameter above 127 fails
     * to parse and this default of 25 stays.
     */
    private byte poolSize = 25;
    private byte lowerThreshold = 0;
    /**
     * When true, start builds no handles, so every pooled path checks this flag before it touches
     * the handles array.
     */
    private boolean disabled = false;
    private boolean verifyReturns = false;
    private boolean verifyGetContext = false;
    private boolean sleepEnabled = false;
    private boolean sleepFirstTimeUsed = false;
    private static boolean debug;
    /**
     * Null until start succeeds, and set back to null by stop.
     */
    private ContextHandle[] handles;
    public static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    public static final String CONTEXTPOOL_PROVIDER_URL = "contextpool.naming.provider.url";
    public static final String CONTEXTPOOL_SECURITY_PROTOCOL = "contextpool.naming.security.protocol";
    public static final String CONTEXTPOOL_SECURITY_AUTHENTICATION = "contextpool.naming.security.authentication";
    public static final String CONTEXTPOOL_SECURITY_PRINCIPAL = "contextpool.naming.security.principal";
    public static final String CONTEXTPOOL_SECURITY_CREDENTIALS = "contextpool.naming.security.credentials";
    public static final String CONTEXTPOOL_INITIAL_CONTEXT_FACTORY = "contextpool.naming.factory.initial";
    public static final String CONTEXTPOOL = "contextpool";
    public static final String PROVIDER_URL = "naming.provider.url";
    public static final String SECURITY_PROTOCOL = "naming.security.protocol";
    public static final String SECURITY_AUTHENTICATION = "naming.security.authentication";
    public static final String SECURITY_PRINCIPAL = "naming.security.principal";
    public static final String SECURITY_CREDENTIALS = "naming.security.credentials";
    public static final String INITIAL_CONTEXT_FACTORY = "naming.factory.initial";
    public static final String REFERRAL = "naming.referral";
    public static final String OBJECT_FACTORIES = "naming.factory.object";
    public static final String STATE_FACTORIES = "naming.factory.state";
    public static final String URL_PKG_PREFIXES = "naming.factory.url.pkgs";
    public static final String DNS_URL = "naming.dns.url";
    public static final String AUTHORITATIVE = "naming.authoritative";
    public static final String BATCHSIZE = "naming.batchsize";
    public static final String LANGUAGE = "naming.language";
    public static final String APPLET = "naming.applet";
    public static final String VERSION = "naming.ldap.version";
    public static final String LDAP_FACTORY_SOCKET = "naming.ldap.factory.socket";
    public static final String DEREFALIASES = "naming.ldap.derefAliases";
    /**
     * Cache for the Class object used to build LOG.
     */
    static Class contextPoolServiceClass;

    /**
     * Uses "default" as the service ID, so the keys read have the form
     * "contextpool.default.<name>".
     */
    public static Hashtable getProviderProperties() {
        return getProviderProperties("default");
    }

    /**
     * For example, name "naming.provider.url" and serviceID "ldap1" read the property
     * "contextpool.ldap1.naming.provider.url".
     */
    private static String getProperty(String name, String serviceID) {
        return System.getProperty("contextpool." + serviceID + "." + name);
    }

    // Each setting is taken from "contextpool.<serviceID>.<name>" first, then from the matching "java.<name>" system property.
    public static Hashtable getProviderProperties(String serviceID) {
        Hashtable env = new Hashtable();
        // When set, System.out is stored under whatever key this property names.
        String bufferTraceClass = System.getProperty("jndi.buffer.trace.class");
        if (!StringUtils.isEmpty(bufferTraceClass))
            env.put(bufferTraceClass, System.out);
        String value = null;
        value = getProperty("naming.provider.url", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.provider.url", "");
        // The provider URL, authentication, principal and credentials are always put, as an empty
        // string if neither property is set; most other settings are put only when non-empty.
        env.put("java.naming.provider.url", value);
        value = null;
        value = getProperty("naming.security.protocol", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.security.protocol", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.security.protocol", value);
        value = null;
        value = getProperty("naming.security.authentication", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.security.authentication", "");
        env.put("java.naming.security.authentication", value);
        value = null;
        value = getProperty("naming.security.principal", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.security.principal", "");
        env.put("java.naming.security.principal", value);
        value = null;
        value = getProperty("naming.security.credentials", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.security.credentials", "");
        env.put("java.naming.security.credentials", value);
        value = null;
        value = getProperty("naming.factory.initial", serviceID);
        // An unset factory falls back to DEFAULT_CONTEXT_FACTORY, the JDK LDAP context factory.
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.factory.initial", value);
        value = null;
        value = getProperty("naming.referral", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.referral", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.referral", value);
        value = null;
        value = getProperty("naming.factory.object", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.factory.object", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.factory.object", value);
        value = null;
        value = getProperty("naming.factory.state", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.factory.state", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.factory.state", value);
        value = null;
        value = getProperty("naming.factory.url.pkgs", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.factory.url.pkgs", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.factory.url.pkgs", value);
        value = null;
        value = getProperty("naming.dns.url", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.dns.url", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.dns.url", value);
        value = null;
        value = getProperty("naming.authoritative", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.authoritative", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.authoritative", value);
        value = null;
        value = getProperty("naming.batchsize", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.batchsize", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.batchsize", value);
        value = null;
        value = getProperty("naming.language", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.language", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.language", value);
        value = null;
        value = getProperty("naming.applet", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.applet", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.applet", value);
        value = null;
        value = getProperty("naming.ldap.version", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.ldap.version", "");
        if (!StringUtils.isEmpty(value)) {
            String msg = "ContextPoolService: setting LDAP version to " + value;
            LOG.info(msg);
            env.put("java.naming.ldap.version", value);
        }
        value = null;
        value = getProperty("naming.ldap.factory.socket", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.ldap.factory.socket", "");
        if (!StringUtils.isEmpty(value))
            env.put("java.naming.ldap.factory.socket", value);
        value = null;
        value = getProperty("naming.ldap.derefAliases", serviceID);
        if (StringUtils.isEmpty(value))
            value = System.getProperty("java.naming.ldap.derefAliases", "");
        // "never" is the only value passed on; any other non-empty value is logged as unsupported
        // and left out of the environment.
        if ("never".equals(value))
            env.put("java.naming.ldap.derefAliases", value);
        else if (!StringUtils.isEmpty(value))
            LOG.warning("naming.ldap.derefAliases property does not support the value: " + value);
        return env;
    }

    /**
     * A missing boolean parameter reads as false, because Boolean.valueOf(null) is false.
     */
    public void init(ServiceConfig config) {
        setID(config.getID());
        setServiceInfo(config.getInitParameter("info", SERVICE_INFO));
        setName(config.getInitParameter("name", SERVICE_NAME));
        setDescription(config.getInitParameter("description", SERVICE_DESCRIPTION));
        disabled = Boolean.valueOf(config.getInitParameter("disabled")).booleanValue();
        verifyReturns = Boolean.valueOf(config.getInitParameter("verifyReturns")).booleanValue();
        verifyGetContext = Boolean.valueOf(config.getInitParameter("verifyGetContext")).booleanValue();
        sleepEnabled = Boolean.valueOf(config.getInitParameter("sleepEnabled")).booleanValue();
        sleepFirstTimeUsed = Boolean.valueOf(config.getInitParameter("sleepFirstTimeUsed")).booleanValue();
        Hashtable env = getProviderProperties(getID());
        try {
            // If the factory cannot be built, init returns at once: the numeric parameters below
            // are not read and factory stays null, so a later start throws ServiceException.
            factory = new ContextFactory(env);
        } catch (NamingException e) {
            LOG.error("cannot intialize context pool", e);
            return;
        }
        // Each numeric parameter that is missing or malformed throws, and the empty catch keeps
        // that field's default.
        try {
            poolSize = Byte.parseByte(config.getInitParameter("poolsize"));
        } catch (Exception e) { }
        try {
            lowerThreshold = Byte.parseByte(config.getInitParameter("lowerthreshold"));
        } catch (Exception e) { }
        try {
            // A value of "30" gives 30000 ms.
            timeout = Integer.parseInt(config.getInitParameter("timeout")) * 1000;
        } catch (Exception e) { }
        try {
            lease = Integer.parseInt(config.getInitParameter("lease")) * 1000;
        } catch (Exception e) { }
        try {
            // sleep is configured in minutes; -1 turns sleeping off
            if (sleepEnabled)
                sleep = Integer.parseInt(config.getInitParameter("sleep")) * 60 * 1000;
            else
                sleep = -1L;
        } catch (Exception e) { }
        // A configured sleep of "0", with sleepEnabled true, also forces the lower threshold to 0;
        // the default of 600000 and the -1 from a disabled sleep do not.
        if (sleep == 0L)
            lowerThreshold = 0;
    }

    public void start()
        throws ServiceException {
        // Guards against init having failed or never having run.
        if (factory == null)
            throw new ServiceException("Cannot start: factory not initialized");
        // Returns before building handles or a monitor; the pooled paths check the disabled flag
        // first, so they never use the null array.
        if (disabled) {
            String msg = "Warning: context pool has been disabled. Performance may be impaired.";
            LOG.info(msg);
            return;
        }
        if (verifyReturns) {
            String msg = "ContextPoolService: verifyReturns is on";
            LOG.info(msg);
        }
        if (verifyGetContext) {
            String msg = "ContextPoolService: verifyGetContext is on";
            LOG.info(msg);
        }
        if (sleepEnabled) {
            String msg = "ContextPoolService: sleepEnabled is on - firstTimeUsed(" + sleepFirstTimeUsed + ")";
            LOG.info(msg);
        } else {
            String msg = "ContextPoolService: sleepEnabled is off, ignore value for sleep";
            LOG.info(msg);
        }
        // All handles share one listener, which is also given to the Monitor.
        AvailabilityListener listener = new AvailabilityListener();
        handles = new ContextHandle[poolSize];
        for (int i = 0; i < poolSize; i++)
            handles[i] = new ContextHandle(factory, listener);

        monitor = new Monitor(handles, listener, lowerThreshold, sleep, sleepFirstTimeUsed);
        try {
            // Any exception here, including the index error a pool size of 0 causes, makes start
            // undo itself with stop and report the failure as a ServiceException.
            handles[0].nudgeInRibs();
        } catch (Exception e) {
            stop();
            throw new ServiceException(e.toString());
        }
    }

    /**
     * Drops the handle array and discards the monitor; restart and finalize both depend on this.
     */
    public void stop() {
        handles = null;
        if (monitor != null) {
            monitor.discard();
            monitor = null;
        }
    }

    /**
     * Rebuilds the handles and the monitor from the settings init stored, without reading the
     * configuration again.
     */
    public void restart()
        throws ServiceException {
        stop();
        start();
    }

    public Context getContext()
        throws NamingException, TimeoutException {
        return getContext(timeout, lease);
    }

    public Context getContext(long timeout)
        throws NamingException, TimeoutException {
        return getContext(timeout, lease);
    }

    public Context getContext(long timeout, long lease)
        throws NamingException, TimeoutException {
        return getContext(timeout, lease, true);
    }

    /**
     * With timeout 60000, the deadline is now plus 60 s; if each pass finds no handle and waits
     * its full 500 ms, that allows about 120 passes before TimeoutException.
     */
    private Context getContext(long timeout, long lease, boolean retry)
        throws NamingException, TimeoutException {
        // Disabled pools open a new context on each call and ignore the timeout and the lease.
        if (disabled)
            return factory.getNewContext();
        timeout += System.currentTimeMillis();
        do {
            // Checked before scanning, so a timeout of 0 or less throws TimeoutException without
            // trying any handle.
            if (timeout <= System.currentTimeMillis())
                break;
            // Handles are tried in array order, so lower indexes are handed out first; a handle
            // that is not busy can still return null, and the scan then moves on.
            for (int i = 0; i < handles.length; i++)
                if (handles[i].getState() != ContextHandle.STATE_BUSY) {
                    Context con = handles[i].getContext(lease);
                    if (con != null) {
                        if (verifyGetContext)
                            try {
                                testContext(con);
                            } catch (NamingException e) {
                                LOG.warning((new StringBuffer()).append("ContextPoolService.getContext: testContext failed; ").append(e.getMessage()).toString());
                                returnBadContext(con);
                                if (!retry)
                                    throw new NamingException("ContextPoolService.getContext: failed again exist !");
                                // Retries once with retry set to false, so a second failed test
                                // throws instead of recursing further. The failed context has
                                // already been handed back as bad. The retry gets only the
                                // time left before this call's deadline.
                                con = getContext(timeout - System.currentTimeMillis(), lease, false);
                            }
                        // At this point con is either the context that passed the test or the one
                        // the retry produced.
                        return con;
                    }
                }

            try {
                synchronized (this) {
                    // The wait ends early when a context is returned, because returnContext and
                    // returnBadContext call notify on this same object.
                    wait(500L);
                }
            } catch (InterruptedException e) { }
        } while (true);
        throw new TimeoutException();
    }

    public void returnContext(Context con) {
        // In disabled mode the context was opened directly by the factory, so it is closed rather
        // than pooled.
        if (disabled) {
            if (con == null)
                return;
            try {
                con.close();
            } catch (NamingException e) { }
            return;
        }
        if (con != null) {
            // A context that fails the lookup test goes to returnBadContext and skips the
            // forceTest and the notify below.
            if (verifyReturns)
                try {
                    testContext(con);
                } catch (NamingException e) {
                    String msg = "returnContext: discarding bad context";
                    LOG.error(msg, e);
                    returnBadContext(con);
                    return;
                }
            // The first handle that accepts the context stops the search; a context no handle
            // accepts is closed.
            boolean returned = false;
            for (int i = 0; i < handles.length; i++)
                if (handles[i].returnContext(con)) {
                    returned = true;
                    break;
                }

            if (!returned)
                try {
                    con.close();
                } catch (NamingException e) { }
        }
        // Runs for a null context too, since it sits outside the null check.
        monitor.forceTest();
        synchronized (this) {
            notify();
        }
    }

    // Verifies a context by looking up the configured user context.
    private void testContext(Context con)
        throws NamingException {
        // A null context passes the test silently.
        if (con != null) {
            long startTime = -1L;
            long endTime = -1L;
            // Timing is taken only when the static debug flag is on and the logger accepts DEBUG.
            if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG))
                startTime = System.currentTimeMillis();
            String userContext;
            // In JNDI mode the name comes from JNDIDictionary; otherwise it comes from the
            // "verifyGetContext.user.context" system property, and a missing property is only
            // logged before the lookup is tried.
            if (JNDIDictionary.isJNDIMode()) {
                userContext = JNDIDictionary.getUserContext();
            } else {
                userContext = System.getProperty("verifyGetContext.user.context");
                if (userContext == null)
                    LOG.error("ContextPoolService.testContext: can't find verifyGetContext.user.context for testing");
            }
            // Only whether the lookup throws matters; the result is not used.
            DirContext dirContext = (DirContext)con.lookup(userContext);
            if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                endTime = System.currentTimeMillis();
                LOG.debug((new StringBuffer()).append("ContextPoolService.testContext: lookup for [").append(userContext).append("] took ").append(endTime - startTime).append(" ms").toString());
            }
        }
    }

    /**
     * Lets a caller hand back a context that failed, so the pool can discard or replace it through
     * its handle.
     */
    public void returnBadContext(Context con) {
        LOG.debug("returnBadContext called");
        if (con == null)
            return;
        if (disabled) {
            try {
                con.close();
            } catch (NamingException e) { }
            return;
        }
        // When a handle accepts the bad context, waiting borrowers are woken, since that handle
        // may become usable; if none accepts it, the context is closed here.
        for (int i = 0; i < handles.length; i++)
            if (handles[i].returnBadContext(con)) {
                synchronized (this) {
                    notify();
                }
                return;
            }

        try {
            con.close();
        } catch (NamingException e) { }
    }

    /**
     * Runs stop when the object is collected, so the monitor is discarded even if stop was never
     * called.
     */
    protected void finalize()
        throws Throwable {
        stop();
        super.finalize();
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so it can be used in the static
     * field initializer for LOG.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static  {
        // Read once when the class loads; testContext uses it to decide whether to time lookups.
        debug = JNDIUtils.getDebug();
    }
}
