package com.ixrotia.entity.datasource;

/**
 *  An object of this class represents a DataSource event that occurs when a DataSource value
 *  has changed.
 */
public abstract class ExternalChangeEvent 
{
	
	/*
	 *   Begin Public Abstract API Methods
	 */
	
	/**
	 * This method returns the change type possibilities for an ExternalChangeEvent.
	 */
	public abstract ExternalChangeType getChangeType();
	
	/**
	 * This method returns the value of the change argument identified by the given name.
	 * If the given named argument is not found in the map of changeArguments then
	 * ChangeArgumentNotFound Exception will be thrown.
	 * @throws ChangeArgumentNotFoundException
	 */
	public abstract Object getChangeArgument(String argumentName);
	
	/**
	 * This method checks whether a change argument identified by the given name can be found in the map of changeArguments
	 */
	public abstract boolean containsChangeArgument(String argumentName);
	
	/**
	 * This method returns the originating DatatSourceID of an ExternalChangeEvent.  This property signifies the dataSource that has originated
	 * an ExternalChangeEvent.
	 */
	
	public abstract String getOriginatingDataSourceID();
}
