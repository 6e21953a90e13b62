package com.ixrotia.deployment;

import com.ixrotia.common.internal.WrapperException;

/**
 *	This exception acts as the super exception for all of the 
 *	deployment exceptions. 
 */
public class DeploymentException extends WrapperException {


	/**
	 * Each constructor passes its message and/or cause straight to the matching WrapperException
	 * constructor.
	 */
	public DeploymentException() {
	}

	public DeploymentException(String message) {
		super(message);
	}

	public DeploymentException(Throwable nestedException) {
		super(nestedException);
	}

	public DeploymentException(String s, Throwable nestedException) {
		super(s,nestedException);
	}
	
}
