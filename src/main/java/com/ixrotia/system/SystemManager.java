/*
 * Boots the portal system once per JVM through one eagerly created singleton. The static start
 * methods optionally prime the web-app environment from a servlet context, then loadProperties
 * does naming lookups, loads Props, publishes the server name, validates machine info and starts
 * one daemon StartupThread. That thread performs the slow startup lookup, records any
 * NamingException, then sets fullyInitialized and notifies everyone blocked on startupMutex.
 * Callers use waitForInitialization to block on that handshake and see the recorded failure, and
 * shutdownSystem waits a bounded time before stopping services.
 */
package com.ixrotia.system;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.serialnumber.SerialNumberLocalManager;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.naming.external.portal.ServiceLifecycleManager;

import java.io.File;
import java.util.Properties;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public final class SystemManager
{
    private static final LogWrapper LOG = new LogWrapper(SystemManager.class,
            "com.ixrotia.system");

    private static final String DEPLOYMENT_LOGGER_STATUS =	"deployment.logger.status";

    private static final SystemManager systemManager = new SystemManager();

    /**
     * Guarded by synchronized(this) in loadProperties, so repeated start calls reload properties
     * but create at most one startup thread.
     */
    private StartupThread startupThread;

    /**
     * Monitor for the wait/notify handshake between StartupThread and waitForInitialization;
     * fullyInitialized is set inside it so a waiter cannot miss the notify.
     */
    private Object startupMutex = new Object();

    /**
     * Set only by the startup thread, before it marks initialization done; null means success or
     * that startup is still running.
     */
    private NamingException namingException;

    /**
     * Volatile so the unsynchronized checks in isFullyInitialized and waitForInitialization see
     * the startup thread's write without taking the mutex.
     */
    private volatile boolean fullyInitialized = false;

    public static final String VAP_WEB_APP_SERVER = "vignette.server.name";

    private SystemManager()
    {

    }

    public static SystemManager getSystemManager()
    {
        return systemManager;
    }

    public boolean isFullyInitialized()
    {
        return fullyInitialized;
    }

    /**
     * Same as the filename overload, but first primes ExternalWebAppEnvironment from the given
     * servlet context.
     */
    public static void startSystemInitialization(ServletContext servletContext, String propertiesFilename)
    {
        ExternalWebAppEnvironment.primeEnvironment(servletContext);
        startSystemInitialization(propertiesFilename);
    }

    public static void startSystemInitialization(String propertiesFilename)
    {
        systemManager.loadProperties(propertiesFilename);
    }

    /**
     * A null filename sets no custom config property and passes null on to Props.load.
     */
    public static void startSystemInitialization()
    {
        startSystemInitialization(null);
    }

    /**
     * Looks up the environment afresh on each call; a naming failure surfaces as an
     * IllegalStateException carrying the cause.
     */
    public static File getWebAppFolder()
    {
        try
        {
            PortalInitialContext context = new PortalInitialContext();
            ExternalWebAppEnvironment env = (ExternalWebAppEnvironment)context
                    .lookup("com.garderen.portal.config.WebAppEnvironment");
            return env.getRootDirectory();
        } catch (NamingException e)
        {
            IllegalStateException ise = new IllegalStateException("ExternalWebAppEnvironment lookup failed.");
            ise.initCause(e);
            throw ise;
        }
    }

    private void loadProperties(String propertiesFilename)
    {
        ExternalWebAppEnvironment env = null;
        try
        {
            PortalInitialContext context = new PortalInitialContext();
            // The custom config property is set before the PortalSystem lookup below.
            if (propertiesFilename != null || "properties.txt".equals(propertiesFilename))
            {
                System.setProperty("com.garderen.portal.config.custom",
                                   propertiesFilename);
            }
            context.lookup(PortalSystem.CONTEXT_URI);
            env = (ExternalWebAppEnvironment)context.lookup("com.garderen.portal.config.WebAppEnvironment");
            Props.load(propertiesFilename);
        } catch (NamingException e)
        {
            IllegalStateException ise = new IllegalStateException("System is unavailable.");
            ise.initCause(e);
            throw ise;
        }
        // An explicit system property wins; otherwise the environment's node name is published,
        // but only when it is non-null.
        String vapWebAppServerName = System.getProperty(VAP_WEB_APP_SERVER);
        if(vapWebAppServerName==null)
        {
            vapWebAppServerName = env.getAppServerNodeName();
            if(vapWebAppServerName !=null)
            {
                System.setProperty(VAP_WEB_APP_SERVER, vapWebAppServerName);
            }
        }

        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // the trace records the call path that started the system.
        if(Boolean.getBoolean(DEPLOYMENT_LOGGER_STATUS))
        {
            Throwable startingPoint = new Throwable().fillInStackTrace();
            LOG.fatal("Benign stack trace, for information only. Server GUID: "+
                        Installation.getInstanceGUID(), startingPoint);
        }
        // Runs before the startup thread is created, so if it throws, no thread is started.
        SerialNumberLocalManager.validateMachineInfo();
        // Daemon so the startup thread never keeps the JVM alive on its own.
        synchronized (this)
        {
            if (startupThread == null)
            {
                startupThread = new StartupThread(this);
                startupThread.setDaemon(true);
                startupThread.start();
            }
        }
    }

    public static Properties getSystemProperties() throws InterruptedException
    {
        try
        {
            PortalInitialContext context = new PortalInitialContext();
            PortalSystem system = (PortalSystem)context.lookup(PortalSystem.CONTEXT_URI);
            return system.getProperties();
        } catch (NamingException e)
        {
            IllegalStateException ise = new IllegalStateException("PortalSystem lookup failed.");
            ise.initCause(e);
            throw ise;
        }
    }

    public void waitForInitialization() throws InterruptedException, NamingException
    {
        waitForInitialization(0);
    }

    /**
     * A timeout of zero or less waits without limit (end is 0). With timeout 5000, a wake-up at
     * 2000 ms leaves newTimeout 3000; once it reaches 0 or less the loop ends quietly even if
     * startup is unfinished. The loop also absorbs spurious wake-ups.
     */
    public void waitForInitialization(long timeout) throws InterruptedException, NamingException
    {
        long end = (timeout <= 0) ? 0 : System.currentTimeMillis() + timeout;

        if (!fullyInitialized)
        {
            synchronized (startupMutex)
            {
                long newTimeout = (end == 0) ? 0 : timeout;
                while ((!fullyInitialized) && ((end == 0) || (newTimeout > 0)))
                {
                    startupMutex.wait(newTimeout);
                    newTimeout = (end == 0) ? 0 : end - System.currentTimeMillis();
                }
            }
        }
        // Thrown after a successful wait or a timeout alike; while startup is still running it is
        // null, so a timed-out wait returns normally.
        if (namingException != null)
        {
            throw namingException;
        }
    }

    /**
     * Waits at most 30000 ms and then proceeds; if startup recorded a NamingException, it is
     * thrown here and services are not shut down.
     */
    public void shutdownSystem() throws InterruptedException, NamingException
    {
        waitForInitialization(30000);

        ServiceLifecycleManager serviceLifecycleManager = ServiceLifecycleManager.getInstance();
        serviceLifecycleManager.shutdown();
    }

    private static class StartupThread extends Thread
    {
        private final SystemManager manager;

        public StartupThread(SystemManager manager)
        {
            super("Startup Thread");
            this.manager = manager;
        }

        public void run()
        {
            try
            {
                PortalInitialContext context = new PortalInitialContext();
                context.lookup("com.ixrotia.system.startup.PortalRepresentative");
            } catch (NamingException e)
            {
                manager.namingException = e;
            }

            // Done even when the lookup failed, so waiters are always released once the thread
            // finishes.
            synchronized (manager.startupMutex)
            {
                manager.fullyInitialized = true;
                manager.startupMutex.notifyAll();
            }

            if (manager.namingException == null)
            {
                LOG.info("[SystemManager] Initialization completed successfully.");
            } else
            {
                LOG.error("[SystemManager] Initialization completed with errors...",manager.namingException);
            }
        }
    }
}
