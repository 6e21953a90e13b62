/*
 * Controls the persistent subscription service: on init it reads the "subscribers" indexed
 * property set from the service configuration, hands it to the manager service and has it register
 * each subscriber; start does nothing.
 */
package com.ixrotia.topic.internal.service;

import com.ixrotia.services.AbstractServiceController;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceException;

public class PersistantSubscriptionController extends AbstractServiceController
{
	private PersistantSubscriptionManagerService service;
	
	PersistantSubscriptionController(PersistantSubscriptionManagerService pss)
	{
		service = pss;
	}

	public String getServiceInfo()
	{
		return "Implementation of a PersistantSubscriptionManager.";
	}

	public void init() throws ServiceException
	{
		ServiceConfiguration sconfig = getServiceConfiguration();
		IndexedPropertySet subscriberProps = (IndexedPropertySet)sconfig.get("subscribers");
		// setSubscribers must run before parseSubscribers, which iterates over the stored set.
		service.setSubscribers(subscriberProps);
		service.parseSubscribers();
	}

	public void start() throws ServiceException
	{
	}
}
