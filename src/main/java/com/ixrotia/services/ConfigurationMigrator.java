package com.ixrotia.services;

/**
 * This interface allows for definition of migration strategies used to upgrade pre-6.0 ServiceConfigs
 * to ServiceConfigurations instances.
 * 
 */
public interface ConfigurationMigrator {

	/**
	 * Migrate the given configuration.
	 *
	 * @return An updated configuration that is compatible with the new service system.
	 * @throws UnsupportedOperationException Thrown if the validator does not support the given configuration.
	 */
	public ServiceConfiguration migrate(ServiceConfiguration config) throws UnsupportedOperationException;
	
	/**
	 * Migrate the given configuration.
	 *
	 * @return An updated configuration that is compatible with the new service system.
	 * @throws UnsupportedOperationException Thrown if the validator does not support the given configuration.
	 */
	public ServiceConfiguration migrate(ServiceConfig config) throws UnsupportedOperationException;
}
