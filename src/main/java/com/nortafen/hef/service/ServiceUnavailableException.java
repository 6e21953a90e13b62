package com.nortafen.hef.service;

/**
 * Thrown by a service factory that could not create or initialize a service.
 */
public class ServiceUnavailableException extends ServiceException {

	public ServiceUnavailableException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
