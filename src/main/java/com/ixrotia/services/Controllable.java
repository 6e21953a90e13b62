package com.ixrotia.services;

/**
 * An interface for defining controllable services.
 * 
 */
public interface Controllable {

	/**
	 * Get the Controller that controls this service.
	 * 
	 * @return A ServiceController that controls the service.
	 */
	public ServiceController getServiceController();

	/**
	 * Start the service.  Implementors should execute all run-time creation and initialization here.
	 * 
	 * @throws ServiceException If an exception occurs during startup.
	 */
	public void start() throws ServiceException;

	/**
	 * Initialize the controller.  Implementors should execute all settable property marshalling and
	 * validation here.
	 * 
	 * @param conf The service configuration to initialize the controller with.
	 * @throws ServiceException If an error occurs during initialization, thrown reason must be specific.
	 */
	public void init(ServiceConfiguration conf) throws ServiceException;

}
