package com.ixrotia.segment.internal.spi;

import com.ixrotia.segment.internal.CannotFindResourceException;

/**
 * interface definition for the resources that can be evaluated against an expression.
 *
 */
public interface Evaluatable {
//*******************************************************
//
//  Public Methods
//
//*******************************************************
	
	/** get the property identified by the id String. */
	public Object getProperty(String id) throws CannotFindResourceException;
}
