package com.ixrotia.services;

import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.tools.BroadcastWrapper;
import com.ixrotia.common.LockSet;
import com.ixrotia.services.internal.BroadcasterFoundationServiceManager;
import com.ixrotia.services.internal.CacheFoundationServiceManager;
import com.ixrotia.services.internal.ConnectionPoolFoundationServiceManager;
import com.ixrotia.services.internal.ServiceConfigurationImpl;
import com.ixrotia.services.internal.ServiceFrameworkManager;
import com.ixrotia.services.internal.TraditionalServiceManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.external.portal.ServiceLifecycleManager;
import com.garderen.portal.naming.PortalInitialContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * A manager to feed instances to retrieve a service instance by ID or the default instance.
 * All services must be defined in the service properties beneath the specified service code.
 * 
 */
public class ServiceManager {
	/**
	 * One manager is cached per service code, including null for codes with no active services.
	 * For that reason, containsKey rather than get decides whether a code was already looked up.
	 */
	private static Map managers = Collections.synchronizedMap(new HashMap());
	private static final LockSet serviceTypeLocks = new LockSet();
	static Class serviceManagerClass;
	private static final LogWrapper LOG = new LogWrapper(serviceManagerClass == null ? (serviceManagerClass = classForName("com.ixrotia.services.ServiceManager")) : serviceManagerClass, "com.ixrotia.services");

	private String service_code;
	private Map serviceHarnesses;
	private String defaultServiceId;

	/**
	 * Default constructor.
	 * 
	 * @param serviceCode The service code.
	 */
	protected ServiceManager(String serviceCode) {
		service_code = serviceCode;
	}

	/**
	 * Initialize the service manager.  The id to service map is a map of service ids to services.
	 *
	 * @param idServiceMap A map of service id to the service itself.
	 * @param defaultServiceId The id of the default service.
	 */
	protected void init(Map idServiceMap, String defaultServiceId) {
		this.serviceHarnesses = idServiceMap;
		this.defaultServiceId = defaultServiceId;
	}

	/**
	 * Get an initialized service manager for a particular service type.
	 *
	 * @param serviceCode The code used to define the service.
	 */
	public static ServiceManager getServiceManager(String serviceCode) {
		// This unlocked check skips locking once a code is cached. The builders repeat the check
		// under the per-code lock so only one manager is built per code.
		if (!managers.containsKey(serviceCode)) {
			try {
				// handle foundation services
				if ("connectionpool".equals(serviceCode)) {
					// These three foundation codes get their managers from a JNDI lookup rather
					// than from framework configurations.
					loadFoundationServiceManager(serviceCode, ConnectionPoolFoundationServiceManager.CONTEXT_URI);
				} else if ("broadcaster".equals(serviceCode)) {
					loadFoundationServiceManager(serviceCode, BroadcasterFoundationServiceManager.CONTEXT_URI);
				} else if ("cache_service".equals(serviceCode)) {
					loadFoundationServiceManager(serviceCode, CacheFoundationServiceManager.CONTEXT_URI);

				} else { // non-foundation services
					// get the service framework manager
					ServiceFrameworkManager service_framework_manager = ServiceFrameworkManager.getInstance();

					// only allow one thread to get/init/put the new service manager
					synchronized (serviceTypeLocks.get(serviceCode)) {
						// check again to see if a thread has already put it before us (avoid duplicate builds)
						if (!managers.containsKey(serviceCode)) {
							// get the active configs from the service framework
							ServiceConfigurationImpl[] configs = service_framework_manager.getActiveServiceInstanceConfigurations(serviceCode);
							List externalConfigs = service_framework_manager.getServiceConfigsForType(serviceCode);

							Iterator it = externalConfigs.iterator();

							// build a map of service id to service
							Hashtable idConfigMap = new Hashtable();
							// New-style configurations go in first. A legacy ServiceConfig with
							// the same id is skipped, so the new configuration wins.
							for (int i = 0; i < configs.length; i++) {
								idConfigMap.put(configs[i].getID(), new ServiceHarness(configs[i]));
							}
							while (it.hasNext()) {
								ServiceConfig conf = (ServiceConfig)it.next();
								if (!idConfigMap.containsKey(conf.getID())) {
									idConfigMap.put(conf.getID(), new ServiceHarness(conf));
								}
							}
							if (idConfigMap.size() > 0) {
								// create a new ServiceManager with the given code and map
								ServiceManager newServiceManager = new TraditionalServiceManager(
									service_framework_manager,
									serviceCode,
									idConfigMap,
									Arrays.asList(configs),
									externalConfigs);

								// The manager is published before validation runs. Callers may
								// briefly see services that the background StartupValidator later
								// removes.
								managers.put(serviceCode, newServiceManager);
								(new Thread(new StartupValidator(newServiceManager),
									"StartupVaildator: " + serviceCode)).start();
							} else {
								// Caching null stops later calls from rebuilding, so this code
								// keeps returning null.
								managers.put(serviceCode, null); // no active services are defined
							}
						}
					}
				}
			}
			catch (NamingException e) {
				// Failures are only logged. Nothing is cached, so the next call for the same code
				// tries again.
				LOG.error("Exception during ServiceFrameworkManager retrieval.", e);
			}
			catch (Exception e) {
				LOG.error("Exception during ServiceManager creation.", e);
			}
		}
		// This returns null both for codes with no active services and for builds that failed.
		return (ServiceManager)managers.get(serviceCode);
	}

	/**
	 * Load a service manager for a foundation service.  If a manager is already
	 * loaded, this silent does nothing.
	 *
	 * @param service_code The service this manager provides.
	 * @param contextUri The URI from which to load the manager.
	 * @throws NamingException if a problem occurs with the manager's look-up.
	 */
	private static void loadFoundationServiceManager(String service_code, String contextUri) throws NamingException {
		synchronized (serviceTypeLocks.get(service_code)) {
			if (!managers.containsKey(service_code)) { // check again to see if a thread has already put it before us (avoid duplicate builds)
				PortalInitialContext context = new PortalInitialContext();
				// The bound object must be a ServiceManager, otherwise a ClassCastException
				// reaches the caller's generic handler.
				ServiceManager newServiceManager = (ServiceManager)context.lookup(contextUri);
				managers.put(service_code, newServiceManager);
			}
		}
	}

	/**
	 * <p>Gets the service for this service manager that is defined by the default service id.</p>
	 *
	 * @return The instance of the service or <code>null</code> if the service is not defined or enabled.
	 */
	public Service getDefaultService() {
		return getService(getDefaultServiceID());
	}

	/**
	 * Get a service for the given unique ID.
	 *
	 * @param id The id of a specific service instance.
	 * @return The service instance defined by the given ID, or null if it is not defined or is not a Service.
	 */
	public Service getService(String id) {
		Object service = getServiceByID(id);

		// getServiceByID can return objects that are not a Service, such as Controllable instances
		// built from new configurations. Those give null here.
		if (service instanceof Service) {
			return (Service)service;
		}

		return null;
	}

	/**
	 * <p>Returns the service code for this service manager.</p>
	 *
	 * @return the service code for this service manager
	 */
	public String getServiceCode() {
		return service_code;
	}

	/**
	 * <p>Returns the service identifier that identifies the default service.</p>
	 *
	 * @return the service identifier that identifies the default service
	 */
	public String getDefaultServiceID() {
		return defaultServiceId;
	}

	/**
	 * Register a service with this manager.
	 *
	 * @param service The service to register.
	 */
	public void registerService(Service service) {
		// Any harness with the same id is replaced. The service is used as given, with no start or
		// validation.
		serviceHarnesses.put(service.getID(), new ServiceHarness(service));
	}

	/**
	 * Remove a service from this service manager.
	 *
	 * @param id The ID of the service to remove.
	 */
	public void deregisterService(String id) {
		serviceHarnesses.remove(id);
	}

	/**
	 * Remove a service from this service manager.
	 *
	 * @param service One of the services to remove.
	 * @see #deregisterService(String)
	 */
	public void deregisterService(Service service) {
		serviceHarnesses.remove(service.getID());
	}

	/**
	 * Gets an array of ids that identify the services managed by this service manager
	 *
	 * @return An array of ids that identify the services managed by this service manager.
	 */
	public String[] getServices() {
		// Asking for each service creates and starts it if needed. Ids whose service fails or is
		// null are left out, and failures are logged.
		ArrayList validKeys = new ArrayList(serviceHarnesses.keySet().size());
		Iterator keys = serviceHarnesses.keySet().iterator();

		while (keys.hasNext()) {
			String key = (String)keys.next();

			// ask for the service
			if (getServiceByID(key) != null) {
				// if it's not null, add it to the return list
				validKeys.add(key);
			}
		}
		return (String[])validKeys.toArray(new String[validKeys.size()]);
	}

	/**
	 * Get a service that was configured by the given ID.
	 *
	 * @return This returns the requested service, or null if the service is undefined or unavailable.
	 */
	public Object getServiceByID(String id) {
		// serviceHarnesses is set only by init, so this requires init to have run.
		ServiceHarness harness = (ServiceHarness)serviceHarnesses.get(id);
		Object service = null;

		if (harness != null) {
			// Get the service
			try {
				service = harness.getService();
			} catch (ServiceException se) {
				LOG.error("Service " + id + " was requested, but unavailable (" + se.toString() + ")", se);
			}
		}

		// broadcasters are handed out wrapped
		if (service != null && service instanceof Broadcaster) {
			// Each call builds a new wrapper, so two calls never return the same object.
			service = new BroadcastWrapper((Broadcaster)service);
		}

		return service;
	}

	/**
	 * Convenience method for Class.forName(className, ...), filtering the ClassNotFoundException into a NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Wraps a service config, a service configuration or an already created service,
	 * and creates the service lazily on first request.
	 */
	public static class ServiceHarness {
		/**
		 * Each constructor sets exactly one of config, configuration or service.
		 */
		private String id;
		private ServiceConfig config;
		private ServiceConfigurationImpl configuration;
		private volatile Object service;
		private volatile ServiceException exception;
		private volatile boolean stopped;

		/**
		 * Constructor that sets up a harness for the given ServiceConfig.
		 */
		public ServiceHarness(ServiceConfig config) {
			id = config.getID();
			this.config = config;
		}

		/**
		 * Constructor that sets up a harness for the given ServiceConfiguration.
		 */
		public ServiceHarness(ServiceConfigurationImpl configuration) {
			id = configuration.getID();
			this.configuration = configuration;
		}

		/**
		 * Constructor that sets up a harness for the given Service.
		 */
		public ServiceHarness(Service service) {
			id = service.getID();
			this.service = service;
		}

		/**
		 * Get the service ID.
		 */
		public String getServiceID() {
			return id;
		}

		/**
		 * Get the backing service config, if any.
		 */
		public ServiceConfig getServiceConfig() {
			return config;
		}

		/**
		 * Get the backing service configuration, if any.
		 */
		public ServiceConfiguration getServiceConfiguration() {
			return configuration;
		}

		/**
		 * Run validation on this service harness.  This only applies if
		 * this harness wraps a new service configuration.
		 */
		public void validate() throws ServiceException {
			// Harnesses built from a ServiceConfig or from a Service always pass without checks.
			if (configuration != null) {
				ServiceFrameworkManager manager = null;
				try {
					manager = ServiceFrameworkManager.getInstance();
				} catch (Exception e) {
					throw new ServiceException("Unexpected ServiceFrameworkManager failure: " + e.toString());
				}
				if (!manager.validateConfiguration(configuration)) {
					throw new ServiceException("Failure during validation.");
				}
			}
		}

		/**
		 * This holds the object being created. A nested call from the same thread during start
		 * re-enters the monitor and receives this partially started object instead of creating
		 * another.
		 */
		private Object tempServiceObject = null;

		/**
		 * If the service really hasn't been created so far, instantiate it and return it.
		 * Any exception in validation will be saved off for throwing upon future attempts.
		 *
		 * @return This returns the requested service or an exception if the service is unavailable.
		 */
		public Object getService() throws ServiceException {
			if (stopped) {
				synchronized(this) {
					if (stopped) {
						((Service)service).start();
						stopped = false;
						ServiceLifecycleManager.getInstance().serviceStarted(this);
					}
				}
			}
			// Once service or exception is set, callers skip the lock entirely.
			if (service == null && exception == null) {
				synchronized(this) {
					// recheck to ensure we didn't go through the block above after acquiring the above synchronized block
					if (service == null && exception == null) {
						if (tempServiceObject != null) {
							// we are re-entrant from a service that needs this service
							// return the partially started service to the re-entrant caller

							LOG.debug("Re-entrant startup detected ("+tempServiceObject.getClass().getName()+").");

							// The re-entrant caller gets an object whose start has not finished.
							return tempServiceObject;
						} else {

							if (config != null) {
								try {
									// The object is assigned before start so re-entrant requests
									// made during start can find it.
									tempServiceObject = config.createService();
									((Service)tempServiceObject).start();
									ServiceLifecycleManager.getInstance().serviceStarted(this);
								} catch (ServiceException se) {
									exception = se;
								} catch (Exception e) {
									exception = new ServiceException("Service creation failure.", e);
								}
							} else {
								ServiceFrameworkManager manager = null;
								try {
									manager = ServiceFrameworkManager.getInstance();
								} catch (Exception e) {
									exception = new ServiceException("[ServiceManager] Unexpected ServiceFrameworkManager failure: " + e.toString());
								}
								// If the manager lookup failed, validation and creation are
								// skipped, and the recorded exception is thrown below.
								if (exception == null) {
									try {
										validate();
										tempServiceObject = manager.createServiceInstanceFromConfiguration(configuration);
										// Objects that are not Controllable are kept without being
										// started.
										if (tempServiceObject instanceof Controllable) {
											((Controllable)tempServiceObject).start();
										}
									} catch (ServiceException se) {
										// A ServiceException is recorded as is.
										exception = se;
									} catch (Exception e) {
										exception = new ServiceException("Service creation failure.", e);
									}
								}
							}
						}
					}

					// This is assigned even when start failed, but the exception check below still
					// makes every caller fail.
					service = tempServiceObject;
				}
			}
			if (exception != null) {
				// The failure is cached, so every later call throws the same exception without
				// retrying creation.
				throw exception;
			}
			return service;
		}

		/**
		 * Stops the started service; the next request for it starts it again.
		 */
		public synchronized void stop() {
			((Service)service).stop();
			stopped = true;
		}
	}

	/**
	 * Validates all harnesses of a manager and drops those that fail validation.
	 */
	private static class StartupValidator implements Runnable {
		private ServiceManager manager;
		public StartupValidator(ServiceManager manager) {
			this.manager = manager;
		}

		public void run() {
			Map harnesses = manager.serviceHarnesses;
			// Iterating over a copy lets failing entries be removed from the live map without
			// breaking the loop.
			Iterator entries = (new HashMap(harnesses)).entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry)entries.next();
				try {
					((ServiceHarness)entry.getValue()).validate();
				} catch (ServiceException se) {
					// A removed id no longer appears in getServices, and getServiceByID returns
					// null for it.
					harnesses.remove(entry.getKey());
				}
			}
		}
	}

}
