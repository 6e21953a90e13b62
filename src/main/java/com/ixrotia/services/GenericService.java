package com.ixrotia.services;

/**
 * Base of the framework's services: it keeps the identity a service is given in init and offers
 * start, stop and restart that do nothing, for services that need no run state.
 */
public abstract class GenericService implements Service
{
	private ServiceConfig config;
	private String id;
	private String name;
	private String description;
	private String serviceInfo;

	/**
	 * Keeps the configuration and takes the service ID from it.
	 */
	public void init(ServiceConfig config)
	{
		this.config = config;
		setID(config.getID());
	}

	public ServiceConfig getServiceConfig()
	{
		return config;
	}

	public void start() throws ServiceException
	{
	}

	public void stop()
	{
	}

	/**
	 * Stops the service, then starts it again.
	 */
	public void restart() throws ServiceException
	{
		stop();
		start();
	}

	public String getID()
	{
		return id;
	}

	protected void setID(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	protected void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	protected void setDescription(String description)
	{
		this.description = description;
	}

	public String getServiceInfo()
	{
		return serviceInfo;
	}

	protected void setServiceInfo(String serviceInfo)
	{
		this.serviceInfo = serviceInfo;
	}
}
