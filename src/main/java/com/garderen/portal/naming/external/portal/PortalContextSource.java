/*
 * Serves named objects built by reflection from the WIRING rows; each is created once and then
 * cached. lookup decides under the container's lock whether a name is ready, is being started by
 * another thread (then it waits), or must be started by the current thread. create then builds the
 * object outside the lock, recursing into lookup for every @name it meets. Each finished object is
 * recorded in created in completion order, and shutdown walks that list backwards.
 */
package com.garderen.portal.naming.external.portal;

import com.garderen.portal.naming.external.ContextSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * The portal's naming container. Each name is served by one object, created on its first lookup
 * from the row of WIRING that starts with the name: the class, then its specs, in order.
 * <ul>
 * <li><code>new=V</code> a constructor argument;</li>
 * <li><code>prop=V</code> calls setProp(V);</li>
 * <li><code>start=@name</code> looks the name up (creating it) before init, and adds it when
 * the object is a collection;</li>
 * <li><code>init=m</code> the method called once the setters have run;</li>
 * <li><code>shutdown=m</code> the method ServiceLifecycleManager calls at shutdown.</li>
 * </ul>
 * A value V is <code>@name</code> for the object served under that name, or a literal. A class
 * written as <code>@name</code> makes the row an alias of that name.
 */
final class PortalContextSource implements ContextSource {

    /**
     * Each constant is a spec value with the @ prefix, so it can be appended after "prop=" to
     * inject the object served under that name.
     */
    private static final String PORTAL_ENVIRONMENT = "@com.garderen.portal.config.PortalEnvironment";
    private static final String PORTAL_SYSTEM = "@com.garderen.portal.config.PortalSystem";
    private static final String WEB_APP_ENVIRONMENT = "@com.garderen.portal.config.WebAppEnvironment";
    private static final String CACHE_FACTORY = "@com.garderen.portal.cache.CacheFactory";
    private static final String UID_REGISTRY = "@com.ixrotia.uid.UIDRegistry";
    private static final String DEPLOYMENT_MANAGER = "@com.ixrotia.deployment.ComponentDeploymentManager";

    private static final String[][] WIRING = {
        {"com.garderen.portal.config.PortalEnvironment",
            "com.garderen.portal.config.internal.StandardPortalEnvironmentImpl"},
        {"com.garderen.portal.config.PortalSystem",
            "com.garderen.portal.config.internal.StandardPortalSystemImpl",
            "portalEnvironment=" + PORTAL_ENVIRONMENT, "init=init"},
        {"com.garderen.portal.config.WebAppEnvironment",
            "com.garderen.portal.config.internal.WebAppEnvironmentImpl",
            "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        {"com.garderen.portal.connectionpool.DataSourceFactory",
            "com.ixrotia.jdbc.internal.ExtendedDataSourceFactory"},
        {"com.ixrotia.services.internal.ConnectionPoolFoundationServiceManager",
            "com.ixrotia.services.internal.ConnectionPoolFoundationServiceManager",
            "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        {"com.ixrotia.services.internal.BroadcasterFoundationServiceManager",
            "com.ixrotia.services.internal.BroadcasterFoundationServiceManager",
            "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        {"com.ixrotia.services.internal.CacheFoundationServiceManager",
            "com.ixrotia.services.internal.CacheFoundationServiceManager",
            "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        {"com.garderen.portal.cache.internal.CacheBroadcaster",
            "com.garderen.portal.cache.internal.portalbroadcaster.BroadcasterImpl", "init=init"},
        {"com.garderen.portal.cache.CacheFactory",
            "com.garderen.portal.cache.CacheFactory",
            "new=@com.garderen.portal.cache.internal.CacheBroadcaster"},
        {"com.ixrotia.uid.UIDRegistry",
            "com.ixrotia.uid.internal.UIDRegistry",
            "cacheFactory=" + CACHE_FACTORY, "init=init"},
        {"com.ixrotia.settings.SettingsManager",
            "com.ixrotia.settings.SettingsManager",
            "UIDRegistry=" + UID_REGISTRY, "init=init"},
        {"com.ixrotia.deployment.ComponentDeploymentManager",
            "com.ixrotia.deployment.ComponentDeploymentManager",
            "webAppEnvironment=" + WEB_APP_ENVIRONMENT, "UIDRegistry=" + UID_REGISTRY, "init=init"},
        {"com.ixrotia.services.internal.ServiceFrameworkStorageManager",
            "com.ixrotia.services.internal.ServiceFrameworkStorageManager",
            "deploymentManager=" + DEPLOYMENT_MANAGER, "init=init"},
        {"com.ixrotia.services.internal.ServiceFrameworkManager",
            "com.ixrotia.services.internal.ServiceFrameworkManager",
            "start=@com.ixrotia.services.internal.ServiceFrameworkStorageManager",
            // Reads the service archives that the first start's bootstrap deploys.
            "start=@com.ixrotia.deployment.InitialDeployment",
            "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        {"com.ixrotia.task.TaskManager",
            "com.ixrotia.task.internal.TaskManagerImpl",
            "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        {"com.ixrotia.lock.LockManager",
            "com.ixrotia.lock.internal.LockManagerImpl",
            "cacheFactory=" + CACHE_FACTORY, "init=init"},
        {"com.ixrotia.category.CategoryManager",
            "com.ixrotia.category.CategoryManager",
            "cacheFactory=" + CACHE_FACTORY, "UIDRegistry=" + UID_REGISTRY, "init=init"},
        {"com.ixrotia.entity.EntityManager",
            "com.ixrotia.entity.EntityManager$EntityManagementCore",
            "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        {"com.ixrotia.metastore.extended.MetaStoreConfigurationValidator",
            "com.ixrotia.metastore.extended.MetaStoreConfigurationValidator", "init=init"},
        {"com.ixrotia.metastore.MetaStore",
            "@com.ixrotia.metastore.extended.MetaStoreConfigurationValidator"},
        {"com.ixrotia.portalbeans.PortalBeanManager",
            "com.ixrotia.portalbeans.PortalBeanManager$PortalBeanUIDManager",
            "UIDRegistry=" + UID_REGISTRY, "cacheFactory=" + CACHE_FACTORY, "init=init"},
        {"com.ixrotia.site.teamspace.TeamSpaceManager",
            "com.ixrotia.site.teamspace.internal.TeamSpaceManager"},
        {"com.ixrotia.components.PortalServicesComponent",
            "com.ixrotia.components.PortalServicesComponent", "init=init"},
        {"com.garderen.portal.portlet.management.PortletFoundation",
            "com.garderen.portal.portlet.management.internal.PortletManagementSystem$PortletFoundation",
            "init=init"},
        {"com.garderen.portal.portlet.management.PortletManagementSystem",
            "com.garderen.portal.portlet.management.internal.PortletManagementSystem",
            "start=@com.garderen.portal.portlet.management.PortletFoundation",
            "init=init", "shutdown=destroy"},
        {"com.ixrotia.deployment.InitialDeployment",
            "com.ixrotia.deployment.ComponentDeploymentManager$InitialDeployment",
            "manager=" + DEPLOYMENT_MANAGER, "init=init"},
        {"com.ixrotia.deployment.PostStartupDeployment",
            "com.ixrotia.deployment.ComponentDeploymentManager$PostStartupDeployment",
            "manager=" + DEPLOYMENT_MANAGER, "init=init"},
        {"com.ixrotia.system.startup.GlobalNamingStartup",
            "com.ixrotia.system.startup.GlobalNamingStartup", "init=init", "shutdown=shutdown"},
        {"com.ixrotia.system.startup.LogStartup",
            "com.ixrotia.system.startup.LogStartup",
            "environment=" + WEB_APP_ENVIRONMENT, "portalSystem=" + PORTAL_SYSTEM,
            "init=initializeLogging"},
        {"com.ixrotia.system.startup.JSSEStartup",
            "com.ixrotia.system.startup.JSSEStartup", "init=init"},
        {"com.ixrotia.system.startup.StartupReportStartup",
            "com.ixrotia.system.startup.StartupReportStartup",
            "webAppEnvironment=" + WEB_APP_ENVIRONMENT, "portalSystem=" + PORTAL_SYSTEM, "init=init"},
        // Starts the rest, in this order; the Startup Thread looks it up.
        {"com.ixrotia.system.startup.PortalRepresentative", "java.util.ArrayList",
            "start=@com.ixrotia.system.startup.GlobalNamingStartup",
            "start=@com.ixrotia.system.startup.LogStartup",
            "start=@com.ixrotia.system.startup.JSSEStartup",
            "start=" + UID_REGISTRY,
            "start=@com.ixrotia.settings.SettingsManager",
            "start=@com.ixrotia.services.internal.ServiceFrameworkManager",
            "start=@com.ixrotia.task.TaskManager",
            "start=@com.ixrotia.lock.LockManager",
            "start=@com.ixrotia.category.CategoryManager",
            "start=@com.ixrotia.entity.EntityManager",
            "start=@com.ixrotia.metastore.extended.MetaStoreConfigurationValidator",
            "start=@com.ixrotia.portalbeans.PortalBeanManager",
            "start=@com.ixrotia.site.teamspace.TeamSpaceManager",
            "start=@com.ixrotia.deployment.InitialDeployment",
            "start=@com.garderen.portal.portlet.management.PortletManagementSystem",
            "start=@com.ixrotia.deployment.PostStartupDeployment",
            // Reads the system branding, whose styles the stage 2 deployment brings.
            "start=@com.ixrotia.components.PortalServicesComponent",
            "start=@com.ixrotia.system.startup.StartupReportStartup"},
    };

    private final Map definitions = new HashMap();

    /**
     * Maps each name to its finished object; an alias name maps to the same object as its target.
     */
    private final Map instances = new HashMap();

    /** Each entry is {object, shutdown method name or null}, in creation order. */
    private final List created = new ArrayList();

    /** The objects constructed but not yet initialized, by name. */
    private final Map early = new HashMap();

    /** The thread that is starting each name. */
    private final Map creators = new HashMap();

    PortalContextSource() {
        for (int i = 0; i < WIRING.length; i++) {
            definitions.put(WIRING[i][0], WIRING[i]);
        }
    }

    /**
     * Creates the object outside the container's lock, so that two threads can start two names
     * at once; a thread that looks up a name another thread is starting waits for it.
     */
    public Object lookup(String name) throws NamingException {
        String[] definition;
        synchronized (this) {
            // Loops because notifyAll wakes every waiter for any name; each waiter rechecks
            // whether its own name is finished or still claimed.
            while (!instances.containsKey(name) && creators.containsKey(name)) {
                // The same thread reaching its own name again means recursion from inside create.
                if (creators.get(name) == Thread.currentThread()) {
                    // A lookup from the object's own setters or init gets the object as it is.
                    if (early.containsKey(name)) {
                        return early.get(name);
                    }
                    // The name was reached again before its object was constructed, e.g. from its
                    // own constructor arguments, so there is no object to return.
                    throw new NamingException("Circular reference to " + name + ".");
                }
                try {
                    // wait releases the lock, so the creating thread can enter its finally block
                    // and publish the result.
                    wait();
                } catch (InterruptedException e) {
                    throw new NamingException("Interrupted while " + name + " was starting.");
                }
            }
            // Also reached after a wait; if the other thread's creation failed, no instance exists
            // and this thread goes on to claim and start the name itself.
            if (instances.containsKey(name)) {
                return instances.get(name);
            }
            definition = (String[]) definitions.get(name);
            if (definition == null) {
                // A name with no WIRING row fails here without claiming anything.
                throw new NameNotFoundException("Nothing is served under the name " + name + ".");
            }
            // Claims the name before leaving the lock, so other threads looking it up wait instead
            // of creating a second object.
            creators.put(name, Thread.currentThread());
        }
        Object object = null;
        try {
            // Runs without the lock; nested lookups for dependencies claim and release their own
            // names.
            object = create(name, definition);
        } catch (NamingException e) {
            // A NamingException from a nested lookup passes through unchanged, so the message
            // names the innermost name that failed.
            throw e;
        } catch (InvocationTargetException e) {
            // Unwraps exceptions thrown inside a constructor, setter or init method invoked by
            // reflection.
            throw failure(name, e.getTargetException());
        } catch (Exception e) {
            throw failure(name, e);
        } catch (LinkageError e) {
            // A LinkageError, such as a failing static initializer, is reported like any other
            // failure; other Errors propagate as they are, and the name is still released below.
            throw failure(name, e);
        } finally {
            // Runs on success and failure alike: the claim and any early object are dropped, and
            // waiters are woken either way.
            synchronized (this) {
                creators.remove(name);
                early.remove(name);
                // A failed start stores nothing, so a later lookup retries the whole creation.
                if (object != null) {
                    instances.put(name, object);
                }
                notifyAll();
            }
        }
        return object;
    }

    private static NamingException failure(String name, Throwable cause) {
        NamingException ne = new NamingException("Could not start " + name + " (" + cause + ").");
        ne.setRootCause(cause);
        return ne;
    }

    private Object create(String name, String[] definition) throws Exception {
        // An alias row returns the target's object and ignores any further specs; e.g.
        // com.ixrotia.metastore.MetaStore yields the MetaStoreConfigurationValidator instance.
        if (definition[1].startsWith("@")) {
            return lookup(definition[1].substring(1));
        }
        // Class.forName resolves with this class's loader, so the class must be visible to it.
        Class type = Class.forName(definition[1]);
        List arguments = new ArrayList();
        int i = 2;
        // Only the new= specs directly after the class are constructor arguments, and a literal
        // one stays a String.
        for (; i < definition.length && definition[i].startsWith("new="); i++) {
            String value = value(definition[i]);
            arguments.add(value.startsWith("@") ? lookup(value.substring(1)) : value);
        }
        // E.g. CacheFactory's row passes the CacheBroadcaster object as the single argument, so a
        // one-parameter public constructor that accepts that object is chosen.
        Object object = construct(type, arguments.toArray());
        synchronized (this) {
            // Published before setters and init run, so a lookup of this name from inside them on
            // this thread gets the object instead of a circular-reference error.
            early.put(name, object);
        }
        String shutdown = null;
        for (; i < definition.length; i++) {
            // The key is the text before the first '='; a spec without '=' makes substring throw,
            // which lookup reports as a failed start.
            String key = definition[i].substring(0, definition[i].indexOf('='));
            String value = value(definition[i]);
            if (key.equals("init")) {
                // init must be a public method with no parameters; it runs at its place in the
                // row, so specs after it run after init.
                type.getMethod(value, new Class[0]).invoke(object, new Object[0]);
            } else if (key.equals("shutdown")) {
                // Only the last shutdown= spec in a row counts.
                shutdown = value;
            } else if (key.equals("start")) {
                // The started name is looked up, and created if new, before the next spec runs.
                // Only a Collection, such as PortalRepresentative's ArrayList, also keeps it, in
                // row order.
                Object started = lookup(value.substring(1));
                if (object instanceof Collection) {
                    ((Collection) object).add(started);
                }
            } else {
                set(object, key, value);
            }
        }
        synchronized (this) {
            // Added only after every spec succeeded, so an object appears after the ones it
            // started or was injected with, and is shut down before them.
            created.add(new Object[] {object, shutdown});
        }
        return object;
    }

    private static String value(String spec) {
        // E.g. "portalSystem=@com.garderen.portal.config.PortalSystem" gives
        // "@com.garderen.portal.config.PortalSystem".
        return spec.substring(spec.indexOf('=') + 1);
    }

    private static Object construct(Class type, Object[] arguments) throws Exception {
        // getConstructors lists public constructors in no fixed order, so if two fit the
        // arguments, either may be chosen.
        Constructor[] constructors = type.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (accepts(constructors[i].getParameterTypes(), arguments)) {
                return constructors[i].newInstance(arguments);
            }
        }
        throw new NoSuchMethodException("No public constructor of " + type.getName() + " takes " + arguments.length + " argument(s).");
    }

    private static boolean accepts(Class[] parameters, Object[] arguments) {
        if (parameters.length != arguments.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            // isInstance is false for a null argument and for every primitive parameter, so
            // constructors taking primitives never match.
            if (!parameters[i].isInstance(arguments[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the public one-argument setter of the property, with the served object for a value
     * of the form @name, else with the literal converted to the setter's type.
     */
    private void set(Object object, String property, String value) throws Exception {
        // E.g. property UIDRegistry gives setUIDRegistry, and portalEnvironment gives
        // setPortalEnvironment.
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        // An @name is looked up, and so created, before any setter is searched, even if none turns
        // out to match.
        Object argument = value.startsWith("@") ? lookup(value.substring(1)) : null;
        Method[] methods = object.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] parameters = methods[i].getParameterTypes();
            if (!methods[i].getName().equals(setter) || parameters.length != 1) {
                continue;
            }
            if (argument == null) {
                // The literal is converted for the first same-named setter found, and that
                // converted value is reused for later overloads.
                argument = convert(value, parameters[0]);
            }
            // For a primitive parameter, reflection unboxes the wrapper; e.g. "8080" becomes
            // Integer 8080 for an int setter.
            if (parameters[0].isInstance(argument) || parameters[0].isPrimitive()) {
                methods[i].invoke(object, new Object[] {argument});
                return;
            }
        }
        // Reached when no public one-argument setter of that name accepts the value.
        throw new NoSuchMethodException(object.getClass().getName() + "." + setter + " taking " + value);
    }

    private static Object convert(String value, Class type) {
        // Only boolean, int and long and their wrappers are converted; any other parameter type
        // receives the String as it is.
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            // A non-numeric literal throws NumberFormatException, which lookup reports as a failed
            // start.
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        }
        return value;
    }

    /**
     * Calls each created object's shutdown method, the last created first, and forgets the
     * objects, so that a later lookup starts them anew.
     */
    synchronized void shutdown() {
        // Walks created backwards; e.g. when both were started through PortalRepresentative's row,
        // PortletManagementSystem's destroy runs before GlobalNamingStartup's shutdown.
        for (int i = created.size() - 1; i >= 0; i--) {
            Object[] entry = (Object[]) created.get(i);
            if (entry[1] != null) {
                try {
                    entry[0].getClass().getMethod((String) entry[1], new Class[0]).invoke(entry[0], new Object[0]);
                } catch (Exception e) {
                    // A failing shutdown is reported and the loop moves on, so one failure does
                    // not stop the rest.
                    System.err.println("[ServiceLifecycleManager] Shutdown of " + entry[0].getClass().getName() + " failed: " + e);
                }
            }
        }
        created.clear();
        // Definitions stay, so any name can be looked up and started again afterwards.
        instances.clear();
    }
}
