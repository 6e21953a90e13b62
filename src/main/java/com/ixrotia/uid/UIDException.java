package com.ixrotia.uid;

import com.ixrotia.common.internal.WrapperException;

/**
 * Each constructor passes its message and parent exception straight to WrapperException.
 */
public class UIDException extends WrapperException
{
	public UIDException() {} // end UIDException()
	
	public UIDException(String msg)
	{
		super(msg);
	} // end UIDException(String)
	
	public UIDException( Exception parentException )
	{
		super(parentException);
	} // end UIDException( Exception )
	
	public UIDException(String msg, Exception parentException)
	{
		super(msg, parentException);
	} // end UIDException( String, Exception )
} // end UIDException
