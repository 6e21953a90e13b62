package com.ixrotia.services;

/**
 * A configuration property that refers to another service instance by its service ID.
 */
public class ServiceProperty extends Property
{
	private static final long serialVersionUID = 1L;
	private String serviceID;

	public ServiceProperty(String key, String serviceID)
	{
		super(key);
		this.serviceID = serviceID;
	}

	public String getServiceID()
	{
		return serviceID;
	}
}
