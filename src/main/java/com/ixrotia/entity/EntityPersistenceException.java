/*
 * Signals a failure while storing, retrieving or querying entities, optionally tagged with the
 * affected entity's UID and a nested throwable. The six constructors cover the combinations of
 * UID, nested throwable and message, and any field not passed stays null. getMessage starts with a
 * fixed sentence and adds the UID and nested-throwable parts only when they are set.
 */
package com.ixrotia.entity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class EntityPersistenceException 
	extends EntityManagementException
{
	/**
	 * Kept in its own field rather than passed up the constructor chain, so it is reached through
	 * getNestedThrowable and getMessage.
	 */
	private Throwable nestedThrowable;
	private String entityUID;

	private EntityPersistenceException() { }

	public EntityPersistenceException(String entityUID) 
	{
		super();
		this.entityUID = entityUID;
	}

	public EntityPersistenceException(Throwable nestedThrowable) 
	{
		super();
		this.nestedThrowable = nestedThrowable;
	}

	public EntityPersistenceException(String entityUID, Throwable nestedThrowable) 
	{
		super();
		this.nestedThrowable = nestedThrowable;
		this.entityUID = entityUID;
	}	

	public EntityPersistenceException(String entityUID, String message) 
	{
		super(message);
		this.entityUID = entityUID;
	}

	public EntityPersistenceException(Throwable nestedThrowable, String message) 
	{
		super(message);
		this.nestedThrowable = nestedThrowable;
	}

	public EntityPersistenceException(String entityUID, Throwable nestedThrowable, String message) 
	{
		super(message);
		this.nestedThrowable = nestedThrowable;
		this.entityUID = entityUID;
	}	

	public String getEntityUID()
	{
		return entityUID;
	}

	public Throwable getNestedThrowable()
	{
		return nestedThrowable;
	}

	public String getMessage()
	{	
		StringBuffer exceptionMessage = new StringBuffer();		
		exceptionMessage.append(
			"An error occured while storing, retrieving, or querying an entity " +
			"or entity relationship from the entity persistence store. ");
		// Skipped when the UID is null. For example, an instance built from only a throwable gets
		// just the fixed sentence and the nested part.
		if (entityUID != null)
		{
			exceptionMessage.append(
				"The exception was related to the entity with UID, ");
			exceptionMessage.append(entityUID);
			exceptionMessage.append(". ");
		}

		if (nestedThrowable != null)
		{
			exceptionMessage.append(
				"\nThe following nested exception occured: ");
			exceptionMessage.append(nestedThrowable.toString());
			// The stack trace is written into a StringWriter so that the whole trace can be
			// appended as text.
			StringWriter stackTraceWriter = new StringWriter();			
			nestedThrowable.printStackTrace(
				new PrintWriter(stackTraceWriter));
			exceptionMessage.append(stackTraceWriter.toString());
		}		
		
		super.addClientMessage(exceptionMessage);
		return exceptionMessage.toString();	
	}
}
