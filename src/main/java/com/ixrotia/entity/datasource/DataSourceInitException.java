package com.ixrotia.entity.datasource;

import com.ixrotia.entity.EntityManagementException;

/**
 * Thrown when a DataSource fails to initialize in the initialize lifecycle
 */
public class DataSourceInitException extends EntityManagementException
{
	/** the id of the DataSource that failed to initialize */
	private String dataSourceID;
	
	/**
	 * Private constructor to prevent calls without distinguishing information
	 */
	private DataSourceInitException()
	{
		// The private no-arg constructor keeps callers from leaving out the data source ID.
		super();
	}
	
	/**
	 * Constructs a DataSourceInitException with the id of the DataSource that failed to initialize
	 * @param dataSourceID the id of the failed DataSource
	 */
	public DataSourceInitException(String dataSourceID)
	{
		super();
		this.dataSourceID = dataSourceID;
	}
	
	/**
	 * Constructs a DataSourceInitException with a detailed message about 
	 * the id of the DataSource that failed to initialize
	 * @param dataSourceID the id of the failed DataSource
	 * @param message a detailed message
	 */
	public DataSourceInitException(String dataSourceID, String message)
	{
		super(message);
		this.dataSourceID = dataSourceID;
	}
	/**
	 * @return the ID of the DataSource that failed to initialize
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
		message.append(", failed to initialize.");
		super.addClientMessage(message);
		return message.toString();
	}
	
}
