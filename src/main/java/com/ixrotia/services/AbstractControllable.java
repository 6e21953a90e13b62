package com.ixrotia.services;

/**
 * Base implementation of a controllable service.
 * 
 */
public abstract class AbstractControllable implements Controllable {
	protected ServiceController controller;

	protected AbstractControllable() {
	}

	/**
	 * Get the service's ServiceController.
	 * 
	 */
	public ServiceController getServiceController() {
		return controller;
	}

	/**
	 * Start the service.  This default implementation simply calls the service controller
	 * start.
	 * 
	 * @throws ServiceException If an exception is thrown during startup.
	 */
	public void start() throws ServiceException {
		// controller is null until init(conf) has run, so calling start before init throws
		// NullPointerException.
		controller.start();
	}

	/**
	 * Based on the configuration passed in, create the controller and initialize it.
	 * 
	 * @param conf The service configuration to initialize from.
	 * @throws ServiceException If an exception is thrown during initialization.
	 */
	public void init(ServiceConfiguration conf) throws ServiceException {
		// Create the controller and build from configuration.
		controller = createController();
		// Every init call builds a fresh controller through createController, so a second init
		// replaces the previous controller.
		controller.init(conf);
	}

	/**
	 * This returns the ServiceController to be used for controlling this service.  Implementors
	 * must define an implementation of this.
	 */
	protected abstract ServiceController createController();
}
