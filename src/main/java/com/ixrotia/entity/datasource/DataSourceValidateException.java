package com.ixrotia.entity.datasource;

import com.ixrotia.entity.EntityManagementException;

/**
 * Thrown when a DataSource fails to validate in the initialize lifecycle
 */
public class DataSourceValidateException extends EntityManagementException
{
	/** the id of the failed DataSource */
	private String dataSourceID;
	
	/**
	 * Private constructor to prevent calls without distinguishing information
	 */
	private DataSourceValidateException()
	{
		// The private no-arg constructor keeps callers from leaving out the data source ID.
		super();
	}
	
	/**
	 * Constructs a DataSourceValidateException with the id of the failed DataSource
	 * @param dataSourceID the id of the failed DataSource
	 */
	public DataSourceValidateException(String dataSourceID)
	{
		super();
		this.dataSourceID = dataSourceID;
	}
	
	/**
	 * Constructs a DataSourceValidateException with a detailed message about the failed DataSource
	 * @param dataSourceID the id of the failed DataSource
	 * @param message
	 */
	public DataSourceValidateException(String dataSourceID, String message)
	{
		super(message);
		this.dataSourceID = dataSourceID;
	}
	
	/**
	 * @return the id of the failed DataSource
	 */
	public String getDataSourceID() 
	{
		return dataSourceID;
	}
	
	/**
	 * Returns the message string for this exception
	 */
	public String getMessage()
	{
		// The message is rebuilt on every call: the ID line comes first, then whatever
		// addClientMessage appends. A null ID prints as "null".
		StringBuffer message = new StringBuffer();
		message.append("\nA dataSource with ID, ");
		message.append(getDataSourceID());
		message.append(", failed to validate.");
		super.addClientMessage(message);
		return message.toString();
	}
	
}
