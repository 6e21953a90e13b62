/*
 * Reports that a lookup by one property value found no entity, and keeps the entity type ID,
 * property ID and searched value for callers and for the message. getMessage rebuilds its text
 * from these three fields on each call.
 */
package com.ixrotia.entity;

public class EntityNotFoundException 
	extends EntityManagementException
{
	private String entityTypeID;
	private String propertyID;
	private Object propertyValue;
	
	/**
	 * Private, so every instance comes from a public constructor that supplies the search details.
	 */
	private EntityNotFoundException() { }

	public EntityNotFoundException(String entityTypeID, String propertyID, Object propertyValue)
	{
		this.entityTypeID = entityTypeID;
		this.propertyID = propertyID;
		this.propertyValue = propertyValue;
	}

	public EntityNotFoundException(String entityTypeID, String propertyID, Object propertyValue, String message)
	{
		super(message);
		this.entityTypeID = entityTypeID;
		this.propertyID = propertyID;
		this.propertyValue = propertyValue;
	}

	public String getEntityTypeID()
	{
		return entityTypeID;
	}

	public String getPropertyID()
	{
		return propertyID;
	}

	public Object getPropertyValue()
	{
		return propertyValue;
	}

	/**
	*  Builds a message naming the entity type, property and value
	*  that were searched for, with the client message appended.
	*/
	public String getMessage()
	{
		// A fresh buffer is built on each call, and a null field prints as the word null.
		StringBuffer message = new StringBuffer();
		message.append("\nAn entity of the entity type, ");
		message.append(this.getEntityTypeID());
		message.append(", having the property, ");
		message.append(this.getPropertyID());
		message.append(", set to the value, ");
		message.append(this.getPropertyValue());
		message.append(", was not found.");

		// The buffer goes to the superclass before it becomes a string, so anything the superclass
		// adds to it is part of the returned text.
		super.addClientMessage(message);
		return message.toString();
	}
}
