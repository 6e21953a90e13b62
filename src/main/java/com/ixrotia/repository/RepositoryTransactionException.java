/*
 * Signals a failed or refused repository transaction, with an optional message and the exception
 * that caused it.
 */
package com.ixrotia.repository;

public class RepositoryTransactionException extends
		RepositoryException
{

	public RepositoryTransactionException()
	{
	}

	public RepositoryTransactionException(String message)
	{
		super(message);
	}

	public RepositoryTransactionException(Exception nestedException)
	{
		super(nestedException);
	}

	public RepositoryTransactionException(String message, Exception nestedException)
	{
		super(message, nestedException);
	}
}
