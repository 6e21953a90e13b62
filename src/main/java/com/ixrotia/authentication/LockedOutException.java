/*
 * AuthenticationException that also carries a seconds count, fixed at construction and read
 * through getSeconds.
 */
package com.ixrotia.authentication;

public class LockedOutException extends AuthenticationException
{
	long seconds;
	
	public LockedOutException(String message, long seconds)
	{
		super(message);
		this.seconds = seconds;
	}
	
	public long getSeconds()
	{
		return seconds;
	}
}
