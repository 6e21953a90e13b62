package com.ixrotia.services;

/**
 * This interface allows for definition of validators used to validate ServiceImplementationDefinitions.  A
 * ConfigurationValidator will be constructed to return true if the ServiceImplementationDefinition is valid.
 * 
 */
public interface ConfigurationValidator {

	/**
	 * Validate the given configuration.
	 *
	 * @return Return true if the given configuration was considered valid.
	 * @throws UnsupportedOperationException Thrown if the validator does not support the given configuration.
	 */
	public boolean validate(ServiceConfiguration config) throws UnsupportedOperationException;
}
