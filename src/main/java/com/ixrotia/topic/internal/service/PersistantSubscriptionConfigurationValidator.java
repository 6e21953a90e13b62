/*
 * Accepts every service configuration: validate returns true for any argument without reading it,
 * including null.
 */
package com.ixrotia.topic.internal.service;

import com.ixrotia.services.ConfigurationValidator;
import com.ixrotia.services.ServiceConfiguration;

public class PersistantSubscriptionConfigurationValidator
	implements ConfigurationValidator
{
	public boolean validate(ServiceConfiguration serviceconfiguration)
	{
		return true;
	}
}
