/*
 * Implements a JCA resource adapter whose constructor, lifecycle and endpoint callbacks keep no
 * state and do nothing but log their own name at FINEST level.
 */
package com.nortafen.hef.service;

import java.util.logging.Logger;

import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

/**
 *	The resource adapter that does NOTHING!
 */
public class GenericResourceAdapter implements ResourceAdapter
{
	/**
	 * Protected, so subclasses can log through the same logger.
	 */
	protected Logger mLogger = Logger.getLogger(GenericResourceAdapter.class.getName());
	
	
	public GenericResourceAdapter()
	{
		mLogger.finest("initialize");
	}
	
	
	public void start(BootstrapContext context)
	{
		mLogger.finest("start");
	}


	public void stop()
	{
		mLogger.finest("stop");
	}


	public void endpointActivation(MessageEndpointFactory mef,
	  ActivationSpec as)
	{
		mLogger.finest("endpointActivation");
	}


	public void endpointDeactivation(MessageEndpointFactory mef,
	  ActivationSpec as)
	{
		mLogger.finest("endpointDeactivation");
	}


	public XAResource[] getXAResources(ActivationSpec[] as)
	{
		mLogger.finest("getXAResources");
		// Returns an empty array, never null, whatever activation specs are passed.
		return new XAResource[0];
	}

}
