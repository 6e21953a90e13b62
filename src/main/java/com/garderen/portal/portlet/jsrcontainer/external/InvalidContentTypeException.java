/*
 * Unchecked exception that keeps the context root, portlet name, portlet mode and content type,
 * and builds its message from them each time getMessage is called.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public class InvalidContentTypeException extends RuntimeException {

	private final String contextRoot;

	private final String portletName;

	private final String portletMode;

	private final String contentType;

	/**
	 * The context root comes first here, but the message puts the portlet name first. No text goes
	 * to the superclass, so getMessage is the only source of text.
	 */
	public InvalidContentTypeException(String contextRoot, String portletName,
			String portletMode, String contentType) {
		this.contextRoot = contextRoot;
		this.portletName = portletName;
		this.portletMode = portletMode;
		this.contentType = contentType;
	}

	/**
	 * A null field shows up as the word null, because StringBuffer.append(String) writes it that
	 * way. Example: portlet news, context root /apps, type text/xml and mode view give "The
	 * portlet with name, news, in application deployed to context root, /apps, does not support
	 * the content type, text/xml, in portlet mode, view." followed by the hint.
	 */
	public String getMessage() {
		StringBuffer errorMessage = new StringBuffer(
				"The portlet with name, ");
		errorMessage.append(this.portletName);
		errorMessage.append(", in application deployed to context root, ");
		errorMessage.append(this.contextRoot);
		errorMessage
				.append(", does not support the content type, ");
		errorMessage.append(this.contentType);
		errorMessage.append(", in portlet mode, ");
		errorMessage.append(this.portletMode);
		errorMessage
				.append(".  Please check list of response content types.");

		return errorMessage.toString();
	}

}
