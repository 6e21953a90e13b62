package com.ixrotia.metrics;

import com.ixrotia.metrics.agent.mbeans.monitor.SessionManager;
import com.ixrotia.metrics.proxy.ModuleProxy;
import com.ixrotia.metrics.proxy.SessionProxy;
import com.ixrotia.metrics.proxy.UserProxy;
import com.ixrotia.metrics.proxy.WebServiceProxy;

/**
 * Singleton MetricsManager that will let programmers log business events into Metrics Databases.
 */
public class MetricsManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static volatile MetricsManager instance = null;
    private ModuleMonitor moduleMonitor;
    /**
     * The session and user proxies are built here, and the module and web service proxies in the
     * constructor. All four last for the singleton's life, and the getters always return the same
     * objects.
     */
    private SessionMonitor sessionMonitor = new SessionProxy();
    private UserMonitor userMonitor = new UserProxy();
    private WebServiceMonitor webServiceMonitor;
    private static Object singletonMutex = new Object();

    private MetricsManager() {
        moduleMonitor = new ModuleProxy();
        webServiceMonitor = new WebServiceProxy();
    }

    /**
     * Get the instance of MetricsManager
     * @return MetricsManager instance
     */
    public static MetricsManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock means two threads that both pass the outer
            // check still construct only one instance.
            synchronized (singletonMutex) {
                if (instance == null) {
                    instance = new MetricsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Get the instance of ModuleMonitor
     * @return module monitor
     */
    public ModuleMonitor getModuleMonitor() {
        return moduleMonitor;
    }

    /**
     * Get the instance of WebServiceMonitor
     * @return Web Service monitor
     */
    public WebServiceMonitor getWebServiceMonitor() {
        return webServiceMonitor;
    }

    /**
     * Get the instance of UserMonitor
     * @return user monitor
     */
    public UserMonitor getUserMonitor() {
        return userMonitor;
    }

    /**
     * Get the instance of SessionMonitor
     * @return session monitor
     */
    public SessionMonitor getSessionMonitor() {
        return sessionMonitor;
    }

    /**
     * Count the concurrent users
     * @return number of concurrent users
     */
    public int getConcurrentUsers() {
        // Delegates to SessionManager, not to the session monitor held here.
        return SessionManager.getInstance().getConcurrentUsers();
    }
}
