package com.nortafen.hef.service;

/**
 * Thrown when a service cannot be created or fails to answer.
 */
public class ServiceException extends Exception {

	public ServiceException(String msg) {
		super(msg);
	}

	public ServiceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
