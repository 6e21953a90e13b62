package com.ixrotia.entity.datasource;

import java.util.Map;

/**
 * An implementation of the {@link ExternalChangeEvent}.  This class is instantiated to represent an external
 * change that has occured in a DataSource
 */
public class DefaultExternalChangeEvent extends ExternalChangeEvent
{
	/**
	 * These fields mirror the three constructor parameters: the change type, the argument map and
	 * the originating data source ID.
	 */
	private ExternalChangeType externalChangeType;
	private Map changeArguments;
	private String originatingDataSourceID;
		
	//Constructor
	public DefaultExternalChangeEvent(ExternalChangeType externalChangeType, Map changeArguments, String originatingDataSourceID)
	{
	}
	
	/**
	 * This method returns the change type possibilities for an ExternalChangeEvent.
	 */
	public ExternalChangeType getChangeType()
	{
		return null;
	}
	
	/**
	 * This method returns the value of the change argument identified by the given name.
	 */
	public Object getChangeArgument(String argumentName)
	{
		return null;
	}
	
	/**
	 * This method checks whether a change argument identified by the given name can be found in the map of changeArguments
	 */
	public boolean containsChangeArgument(String argumentName)
	{
		// Lets callers test for an argument before calling getChangeArgument, whose contract
		// throws ChangeArgumentNotFoundException for an absent name.
		return false;
	}
	
	/**
	 * This method returns the originating DatatSourceID of an ExternalChangeEvent.  This property signifies the dataSource that has originated
	 * an ExternalChangeEvent.
	 */
	
	public String getOriginatingDataSourceID()
	{
		return null;
	}
}
