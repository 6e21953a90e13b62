/*
 * Unchecked exception holding a context root and portlet name, for a portlet that needs secure
 * transport when the request is not secure.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public class UnsecureTransportException extends RuntimeException {
	
	private String contextRoot;

	private String portletName;

	public UnsecureTransportException(String contextRoot, String portletName) {
		this.contextRoot = contextRoot;
		this.portletName = portletName;
	}

	/**
	 * The text is built on each call. Example: portlet news at /apps gives "The portlet with name,
	 * news, in application deployed to context root, /apps, requires secure transport.  The
	 * current request is not secure."
	 */
	public String getMessage() {
		StringBuffer errorMessage = new StringBuffer(
				"The portlet with name, ");
		errorMessage.append(this.portletName);
		errorMessage.append(", in application deployed to context root, ");
		errorMessage.append(this.contextRoot);
		errorMessage.append(", requires secure transport.  The current request is not secure.");
		return errorMessage.toString();
	}

}
