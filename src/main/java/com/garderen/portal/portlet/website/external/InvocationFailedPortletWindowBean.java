/*
 * Represents a portlet window whose invocation failed: its controls are those of the error base,
 * and asking for content always throws InvocationFailedException carrying the stored message and,
 * when given, the cause.
 */
package com.garderen.portal.portlet.website.external;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.InvocationFailedException;
import com.garderen.portal.portlet.website.PortletRenderException;

public class InvocationFailedPortletWindowBean extends
		BaseErrorPortletWindowBean {

	private final String errorMessage;
	private final Exception cause;

	public InvocationFailedPortletWindowBean(String portletUID,
			String message) {

		super(portletUID);
		this.errorMessage = message;
		this.cause = null;
	}

	public InvocationFailedPortletWindowBean(Portlet portlet,
			String message) {

		super(portlet);
		this.errorMessage = message;
		this.cause = null;
	}

	public InvocationFailedPortletWindowBean(String portletUID,
			String message, Exception cause) {

		super(portletUID);
		this.errorMessage = message;
		this.cause = cause;
	}

	public InvocationFailedPortletWindowBean(Portlet portlet,
			String message, Exception cause) {

		super(portlet);
		this.errorMessage = message;
		this.cause = cause;
	}

	/**
	 * Never returns normally; with a null cause the message-only constructor is used, so getCause
	 * on the thrown exception gives null.
	 */
	public String getContent() throws PortletRenderException {

		if (this.cause != null) {
			throw new InvocationFailedException(
					this.errorMessage, this.cause);
		} else {
			throw new InvocationFailedException(this.errorMessage);
		}
	}
}
