package com.ixrotia.services;

/**
 * This interface is to be implemented by all system services.
 * 
 */
public interface Service {
	/**
	 * Initializes the service.
	 * 
	 * @param config the service configuration
	 */
	void init(ServiceConfig config);

	/**
	 * Starts the service.
	 * 
	 * @throws ServiceException thrown if there is a problem
	 */
	void start() throws ServiceException;

	/**
	 * Stops the service.
	 */
	void stop();

	/**
	 * Restarts the service.
	 * 
	 * @throws ServiceException thrown if there is a problem
	 */
	void restart() throws ServiceException;

	/**
	 * Retrieves any service info string that might be associated with the service.
	 * 
	 * @return the service info string or <code>null</code> if no such string is associated with the service
	 */
	String getServiceInfo();
	
	/**
	 * Gets the service identifier.
	 * 
	 * @return the service identifier
	 */
	String getID();

	/**
	 * Gets the service's name.
	 * 
	 * @return the service's name
	 */
	String getName();

	/**
	 * Gets the service's description.
	 * 
	 * @return the service's description.
	 */
	String getDescription();
}
