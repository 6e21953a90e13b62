package com.ixrotia.services;

/**
 * Service-specific implementation of a controller.
 * 
 */
public abstract class AbstractServiceController implements ServiceController {
	private ServiceConfiguration serviceConfiguration;

	protected AbstractServiceController() {
	}

	/**
	 * Reinitialization is not supported by default.
	 * 
	 */
	public void restart(ServiceConfiguration conf) throws ServiceException {
		// This throws an unchecked exception, not ServiceException. supportsReinitialization
		// returns false to match, so callers check it first and subclasses override both together.
		throw new UnsupportedOperationException("Reinitialization is not supported");
	}

	/**
	 * Start the service.
	 * 
	 * @throws ServiceException If an exception is thrown during startup.
	 */
	public abstract void start() throws ServiceException;

	/**
	 * @returns false since stop is not supported by default.
	 */
	public boolean supportsStop() {
		return false;
	}

	/**
	 * @returns false since reinitialization is not supported by default.
	 */
	public boolean supportsReinitialization() {
		return false;
	}

	/**
	 * Initialize the service controller.
	 * 
	 * @param conf The service configuration to initialize from.
	 * @throws ServiceException If an exception is thrown during initialization.
	 */
	public void init(ServiceConfiguration conf) throws ServiceException {
		// The configuration is stored before the no-argument init runs, so subclass init() can
		// read it through getServiceConfiguration.
		serviceConfiguration = conf;
		this.init();
	}

	/**
	 * Initialization using only the service configuration previously stored by init(ServiceConfiguration).
	 * 
	 * @throws ServiceException If there is an error while building from the configuration.
	 */
	public abstract void init() throws ServiceException;

	/**
	 * Restart is not supported by default.
	 * 
	 */
	public void restart() throws ServiceException {
		throw new UnsupportedOperationException("Restart is not supported");
	}

	/**
	 * Retrieves any service info string that might be associated with the service.
	 * 
	 */
	public abstract String getServiceInfo();

	/**
	 * Get the service configuration that this controller was initialized with.
	 * 
	 * @return The service configuration that this controller was initialized with.
	 */
	public ServiceConfiguration getServiceConfiguration() {
		return serviceConfiguration;
	}

	/**
	 * Stop is not supported by default.
	 * 
	 */
	public void stop() {
		// This matches supportsStop returning false. A subclass that overrides stop must also
		// override supportsStop.
		throw new UnsupportedOperationException("Stop is not supported");
	}

}
