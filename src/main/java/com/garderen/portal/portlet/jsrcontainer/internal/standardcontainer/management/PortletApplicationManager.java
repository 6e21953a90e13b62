/*
 * Keeps a process-wide table of portlet applications keyed by context root and keeps it in step
 * with deployment events. init stores the event listener and registers a PortalAgentImpl with the
 * PortletApplicationRegistry. That agent's start and stop callbacks add applications built by
 * PortletApplicationFactory or remove them, and each change is reported to the listener as a start
 * or stop event. Lookups and unavailability queries throw PortletApplicationNotFoundException for
 * unknown roots, and destroy deregisters the portal from the registry.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEventListener;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationNotFoundException;
import com.garderen.portal.portlet.jsrcontainer.internal.registry.PortalAgent;
import com.garderen.portal.portlet.jsrcontainer.internal.registry.PortletApplicationEvent;
import com.garderen.portal.portlet.jsrcontainer.internal.registry.PortletApplicationRegistry;

import java.util.HashMap;

/**
 * Manages all the PortletApplications in the portlet container.
 */
public class PortletApplicationManager
{
    /**
     * Same lazy class lookup as in PortletApplication, logging under the management package
     * category.
     */
    private static final LogWrapper LOG = new LogWrapper(PortletApplicationManager.portletApplicationManagerClass == null ? PortletApplicationManager.portletApplicationManagerClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplicationManager") : PortletApplicationManager.portletApplicationManagerClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management");

    /**
     * Maps context root to PortletApplication; the agent's callbacks write to it and the public
     * lookups read from it.
     */
    private final HashMap portletApplications = new HashMap();
    private PortletApplicationEventListener applicationEventListener;
    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static PortletApplicationManager singletonInstance = new PortletApplicationManager();

    public static PortletApplicationManager getInstance()
    {
        return singletonInstance;
    }

    private PortletApplicationManager()
    {
    }

    /**
     * Deployment callbacks reach the manager only after this call, because the agent is registered
     * here; a null listener is rejected before anything is registered.
     */
    public void init(PortletApplicationEventListener applicationEventListener)
    {
        if(applicationEventListener == null)
        {
            throw new IllegalArgumentException("ApplicationEventListener cannot be null");
        } else
        {
            setApplicationEventListener(applicationEventListener);
            PortletApplicationRegistry portletApplicationRegistry = PortletApplicationRegistry.getInstance();
            portletApplicationRegistry.registerPortal(new PortalAgentImpl());
            return;
        }
    }

    public boolean applicationExists(String contextRoot)
    {
        return portletApplications.containsKey(contextRoot);
    }

    /**
     * Unknown roots, including any whose build failed in addApplication, throw
     * PortletApplicationNotFoundException instead of returning null.
     */
    public PortletApplication getApplication(String contextRoot)
    {
        if(!applicationExists(contextRoot))
            throw new PortletApplicationNotFoundException(contextRoot);
        else
            return (PortletApplication)portletApplications.get(contextRoot);
    }

    /**
     * Builds the application, stores it, and then fires a start event. A
     * PortletApplicationFailedException is only logged and leaves no entry for that root. An
     * existing entry for the same root is replaced without a stop event.
     */
    private void addApplication(String contextRoot)
    {
        if(contextRoot == null)
            throw new NullPointerException("PortletApplicationManager was passed a null contextRoot");
        PortletApplicationFactory factory = PortletApplicationFactory.instance();
        try
        {
            PortletApplication applicationToAdd = factory.buildPortletApplication(contextRoot);
            portletApplications.put(contextRoot, applicationToAdd);
            PortletApplicationStartEvent applicationEvent = new PortletApplicationStartEvent(applicationToAdd.getPortletApplicationInfo());
            if(applicationEventListener != null)
                applicationEventListener.onEvent(applicationEvent);
        }
        catch(PortletApplicationFailedException e)
        {
            LOG.error("Failed to create portlet application", e);
        }
    }

    /**
     * Fires a stop event only when an application was actually registered for the root, so a
     * repeated stop for the same root does nothing.
     */
    private void removeApplication(String contextRoot)
    {
        PortletApplication portletApplicationRemoved = (PortletApplication)portletApplications.remove(contextRoot);
        if(portletApplicationRemoved != null)
        {
            PortletApplicationStopEvent applicationEvent = new PortletApplicationStopEvent(portletApplicationRemoved.getPortletApplicationInfo());
            applicationEventListener.onEvent(applicationEvent);
        }
    }

    /**
     * Delegates to the application, which may also clear an expired unavailability entry as a side
     * effect.
     */
    public boolean isPortletUnavailable(String contextRoot, String portletName)
    {
        if(!portletApplications.containsKey(contextRoot))
        {
            throw new PortletApplicationNotFoundException(contextRoot);
        } else
        {
            PortletApplication portletApplication = (PortletApplication)portletApplications.get(contextRoot);
            return portletApplication.isPortletUnavailable(portletName);
        }
    }

    /**
     * Returns the application's remaining seconds: 0 when the portlet is available and -1 when it
     * is permanently unavailable.
     */
    public int getTimeToAvailiblity(String contextRoot, String portletName)
    {
        if(!portletApplications.containsKey(contextRoot))
        {
            throw new PortletApplicationNotFoundException(contextRoot);
        } else
        {
            PortletApplication portletApplication = (PortletApplication)portletApplications.get(contextRoot);
            return portletApplication.getTimeToAvailiblity(portletName);
        }
    }

    private void setApplicationEventListener(PortletApplicationEventListener listener)
    {
        applicationEventListener = listener;
    }

    private PortletApplicationEventListener getApplicationEventListener()
    {
        return applicationEventListener;
    }

    /**
     * Only deregisters the agent; the applications already in the map stay there.
     */
    public void destroy()
    {
        PortletApplicationRegistry portletApplicationRegistry = PortletApplicationRegistry.getInstance();
        portletApplicationRegistry.deregisterPortal();
    }

    /**
     * Builds the application for the context root given as the first argument and then looks it
     * up, which throws if the build failed; at least one argument is required.
     */
    public static void main(String args[])
    {
        PortletApplicationManager mgr = getInstance();
        mgr.addApplication(args[0]);
        mgr.getApplication(args[0]);
        System.out.println("DONE");
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the lookup can be used in the
     * LOG initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class portletApplicationManagerClass;

    /**
     * Callback object the registry uses to report application starts and stops; it records the
     * context root of the most recent event.
     */
    public class PortalAgentImpl
        implements PortalAgent
    {

        public String getContextRoot()
        {
            return contextRoot;
        }

        /**
         * A null context root is recorded as an empty string and otherwise ignored. For any other
         * root, the thread's context class loader is switched to the loader of this agent class
         * while the manager adds the application, and the caller's loader is restored afterwards.
         */
        public void portletApplicationStarted(PortletApplicationEvent event)
        {
            contextRoot = event.getContextRoot();
            if(contextRoot == null)
            {
                contextRoot = "";
                return;
            }
            Thread currentThread = Thread.currentThread();
            ClassLoader originalClassLoader = currentThread.getContextClassLoader();
            currentThread.setContextClassLoader(getClass().getClassLoader());
            PortletApplicationManager mgr = PortletApplicationManager.getInstance();
            mgr.addApplication(contextRoot);
            currentThread.setContextClassLoader(originalClassLoader);
        }

        /**
         * Mirrors portletApplicationStarted for removal, with the same null handling and class
         * loader switch.
         */
        public void portletApplicationStopped(PortletApplicationEvent event)
        {
            contextRoot = event.getContextRoot();
            if(contextRoot == null)
            {
                contextRoot = "";
                return;
            }
            Thread currentThread = Thread.currentThread();
            ClassLoader originalClassLoader = currentThread.getContextClassLoader();
            currentThread.setContextClassLoader(getClass().getClassLoader());
            PortletApplicationManager mgr = PortletApplicationManager.getInstance();
            mgr.removeApplication(contextRoot);
            currentThread.setContextClassLoader(originalClassLoader);
        }

        /**
         * Holds the last context root seen by either callback, or an empty string when there has
         * been none or the event carried null.
         */
        private String contextRoot;

        public PortalAgentImpl()
        {
            contextRoot = "";
        }
    }

}
