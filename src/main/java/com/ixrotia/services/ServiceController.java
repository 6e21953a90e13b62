package com.ixrotia.services;

/**
 * This class defines the interface for the controller that controls a service's interaction
 * with the Portal Service Framework.
 * 
 */
public interface ServiceController {

	/**
	 * Initialize the controller.
	 * 
	 * @param configuration The service configuration to initialize from.
	 */
	public void init(ServiceConfiguration configuration) throws ServiceException;

	/**
	 * Start the service.
	 *
	 * @throws ServiceUnavailableException Thrown if the service was unable to start.  Note that service
	 * that are unable to start for configuration reasons should be marked disabled.
	 */
	public void start() throws ServiceException;

	/**
	 * Indicates whether or not the service supports stop.
	 * 
	 * @return True if the service supports stop.
	 */
	public boolean supportsStop();

	/**
	 * Stop the service.
	 */
	public void stop();

	/**
	 * Indicates if the given service supports reinitialization from an updated configuration.
	 * 
	 * @return True if the service supports reinitialization from an updated configuration.
	 */
	public boolean supportsReinitialization();

	/**
	 * Reinitialize the service from the given configuration.  Currently only Java Bean-based
	 * and settings-based properties can be set from this method.  This method should throw an
	 * <code>UnsupportedOperationException</code> if re-initialization is not supported.
	 * 
	 * @param configuration The new service configuration to load up.
	 */
	public void restart(ServiceConfiguration configuration) throws ServiceException;

	/**
	 * Restart the service.  (The service will be stopped and restarted in one operation.)
	 */
	public void restart() throws ServiceException;

	/**
	 * Retrieves any service info string that might be associated with the service.
	 *
	 * @return the service info string or <code>null</code> if no such string is associated with the service
	 */
	public String getServiceInfo();

	/**
	 * Get the ServiceConfiguration that was used for initialization.
	 * 
	 */
	public ServiceConfiguration getServiceConfiguration();

}
