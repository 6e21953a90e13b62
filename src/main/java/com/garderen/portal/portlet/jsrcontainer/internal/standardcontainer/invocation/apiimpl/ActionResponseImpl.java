package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletResponse;

/**
 * This class in the implementation of The ActionResponse
 * interface as defined in the <code>javax.portlet</code> Javadoc.
 * The implementing class is provided by the container.
 */
public class ActionResponseImpl extends PortletResponseImpl 
								implements InternalActionResponse {
	
	/**
	 * Holds the action request this response is associated with.
	 */
	private final InternalActionRequest actionRequest;
	
	/**
	 * Holds the response created by the portlet container.
	 */
	private final ContainerActionResponse containerActionResponse;
	
	/**
	 * True if the sendRedirect method has been invoked.
	 */
	private boolean sendRedirectInvoked = false;
	
	/**
	 * True if the sendRedirect method is allowed.
	 * This will be false if any methods that remove the 
	 * ability to call sendRedirect have been invoked.
	 */
	private boolean sendRedirectAllowed = true;
	
	/**
	 * Create an ActionResponseImpl from the specified request and container
	 * response.
	 * @param actionRequest The request to which the response is associated with.
	 * @param containerActionResponse The response objects created by the portlet container
	 * 		that handles the portlet specific behavior of the response.
	 * @param servletResponse The servlet response received by the portlet container.
	 * 		This will be the response object associated with the HTTP request.
	 */
	public ActionResponseImpl(InternalActionRequest actionRequest,
							  ContainerActionResponse containerActionResponse,
							  HttpServletResponse servletResponse) {
		
		// The superclass gets the container and servlet responses. The request is kept here for
		// the mode, state and server checks.
		super(containerActionResponse,servletResponse);
		this.actionRequest = actionRequest;		
		this.containerActionResponse = containerActionResponse;
	}
	
	
	/**
	 * Creates a WindowState change for this portlet.
	 * This change will be applied by the portal/portlet container after the processing
	 * of the action method has finished.
	 * @param windowState The new WindowState.
	 * @throws javax.portlet.WindowStateException If the WindowState is not allowed.
	 */
	public void setWindowState(WindowState windowState) 
					throws WindowStateException {
		
		// Once a redirect has been recorded, a state change fails with IllegalStateException, not
		// WindowStateException.
		if (sendRedirectInvoked) {
			String errorMessage = "Window State cannot be set after sendRedirect()";
			errorMessage += " has been invoked.";
			throw new IllegalStateException(errorMessage);			
		}
			
		// The request decides what is allowed. A refused state records nothing and leaves
		// sendRedirect allowed.
		if (!(actionRequest.isWindowStateAllowed(windowState))) {
			StringBuffer errorMessage = new StringBuffer("The window state, ");
			errorMessage.append(windowState);
			errorMessage.append(", is not allowed.");
			throw new WindowStateException(errorMessage.toString(), windowState);
		}
		
		// Set the window state on the container response
		containerActionResponse.setWindowState(windowState.toString());
		
		// Not allowed to call sendRedirect anymore
		sendRedirectAllowed = false;
	}

	/**
	 * Creates a PortletMode change for this portlet.
	 * This change will be applied by the portal/portlet container after the processing
	 * of the action method has finished.
	 * @param portletMode The new PortletMode.
	 * @throws javax.portlet.PortletModeException If the PortletMode is not allowed.
	 */
	public void setPortletMode(PortletMode portletMode) 
			throws PortletModeException {
		
		// Once a redirect has been recorded, a mode change fails with IllegalStateException, not
		// PortletModeException.
		if (sendRedirectInvoked) {
			String errorMessage = "Portlet Mode cannot be set after sendRedirect()";
			errorMessage += " has been invoked.";
			throw new IllegalStateException(errorMessage);
		}
		
		// A refused mode records nothing and leaves sendRedirect allowed.
		if (!(actionRequest.isPortletModeAllowed(portletMode))) {
			StringBuffer errorMessage = new StringBuffer("The portlet mode, ");
			errorMessage.append(portletMode);
			errorMessage.append(", is not allowed.");
			throw new PortletModeException(errorMessage.toString(),portletMode);
		}		
		
		/*
		 * Set the new portlet mode with the container response so the
		 * portlet application can determine when the action method
		 * is finished so that it can sync the mode change.
		 */
		containerActionResponse.setPortletMode(portletMode.toString());
		
		// Not allowed to call sendRedirect anymore
		sendRedirectAllowed = false;
	}
	
	/**
	 * This method requests the portal/portlet container to 
	 * redirect the response to the provided location 
	 * URL after the action method has been executed.
	 * This method can not be used within the render method
	 * as it has to be called when the http headers are not commited yet.
	 * When this method is invoked multiple times the last URL location
	 * (not the first one) is used.
	 *
	 * @param location the portal/portlet URL to redirect to.
	 * @throws java.io.IOException if the redirect operation encounters an error
	 * @throws java.lang.IllegalStateException if setPortletMode, setWindowState,
	 *			setRenderParameter or setRenderParameters has been previously called
	 * @throws java.lang.IllegalArgumentException if the location URL is null or not a valid
	 *			absolute URL or full path URI
	 */
	public void sendRedirect(String location) throws IOException {
		
		// This check runs before the null check. A null location after any render-state call
		// therefore gives IllegalStateException, not IllegalArgumentException.
		if (!sendRedirectAllowed) {
			StringBuffer errorMessage = new StringBuffer("The sendRedirect method cannot be ");
			errorMessage.append("invoked after any of the following methods have been called: ");
			errorMessage.append("setPortletMode, setWindowState, setRenderParameter, and ");
			errorMessage.append("setRenderParameters.");
			throw new IllegalStateException(errorMessage.toString());
		}
		
		// An empty string is not caught here. It has no leading slash, so it goes to new URL and
		// fails there as malformed.
		if (location == null) {
			throw new IllegalArgumentException("The provided URL cannot be null.");
		}
		
		try {
			
			// The URL is built only as a syntax check. The container receives location exactly as
			// passed, not this resolved form.
			URL redirectURL = null;
			
			// Check if absolute URL or context relative
			if (location.startsWith("/")) {
				// A path starting with "/" is checked against the request's scheme, server name
				// and port, so it counts as valid without a protocol.
				redirectURL = new URL(this.actionRequest.getScheme(),
									  this.actionRequest.getServerName(),
									  this.actionRequest.getServerPort(),
									  location);
			}
			else {
				// Anything else must carry its own protocol. A bare relative path such as
				// "page.jsp" fails here and becomes IllegalArgumentException.
				redirectURL = new URL(location);
			}
			
			/*
			 * TODO : Check if a redirect location was already set.  If
			 * so, log warning that previous redirect location is replaced
			 * by the new one.
			 */
			this.containerActionResponse.sendRedirect(location);
			
			// Set the flag indicating sendRedirect has been invoked
			this.sendRedirectInvoked = true;
			
		}
		
		// Throws an IllegalArgumentException if invalid URL
		catch (MalformedURLException exception) {
			// Neither the container response nor sendRedirectInvoked changes when the location is
			// refused, so a later call can still redirect.
			StringBuffer errorMessage = new StringBuffer("The provided URL, ");
			errorMessage.append(location);
			errorMessage.append(", is not a valid absolute URL or full path URI.");
			throw new IllegalArgumentException(errorMessage.toString());
		}		
	}
	
	/**
	 * Sets the parameters of the portlet's next render.
	 * The old portlet parameters are completely replaced by the new
	 * ones in context to the portlet. The portlet parameters of
	 * other portlets remain untouched.
	 * 
	 * <p>It is recommended not to call the method more than once. A second 
	 * call would replace the parameters from the first method call.</p>
	 * 	 
	 * @param parameters a Map containing <code>String</code> 
	 * keys and an array of <code>String</code> values.
	 * @throws java.lang.IllegalArgumentException if the parameters are null
	 */
	public void setRenderParameters(Map parameters){
		
		// The redirect check precedes the null check, so a null map after sendRedirect gives
		// IllegalStateException.
		if (sendRedirectInvoked) {
			String errorMessage = "Render Parameters cannot be set after sendRedirect()";
			errorMessage += " has been invoked.";
			throw new IllegalStateException(errorMessage);
		}
		
		// Only null is refused. An empty map is passed on as a full replacement.
		if (parameters == null) {
			throw new IllegalArgumentException("Parameters cannot be null.");
		}		
		
		/*
		 * Set the render parameters with the container response.
		 * The container response will handle any needed modification
		 * of the parameters and manage the parameters while the 
		 * action method is processing.
		 */
		this.containerActionResponse.setRenderParameters(parameters);
		
		// Not allowed to call sendRedirect anymore
		this.sendRedirectAllowed = false;
	}

	/**
	 * Sets the parameter of the portlet's next render.
	 * If the parameter existed with the same name,
	 * the old parameters are removed and replaced with 
	 * the new parameters in context to the portlet.
	 * 
	 * @param name the name of the parameter
	 * @param values a <code>String</code> array 
	 * containing the parameter values 
	 * @throws IllegalArgumentException if the name of the parameter
	 * is null or if the values are null.
	 */
	public void setRenderParameter(String name,
								   String[] values){
		
		// The redirect check precedes the argument checks, as in the other setters.
		if (this.sendRedirectInvoked) {
			String errorMessage = "Render Parameters cannot be set after sendRedirect()";
			errorMessage += " has been invoked.";
			throw new IllegalStateException(errorMessage);
		}		
		
		if (name == null) {
			throw new IllegalArgumentException("Parameter Name cannot be null.");
		}
		
		// An empty array is accepted. Only null is refused.
		if (((values == null))) {
			throw new IllegalArgumentException("Parameter Values cannot be null.");
		}		
		
		/*
		 * Set the render parameters with the container response.
		 * The container response will handle any needed modification
		 * to the parameters and manage the parameters while the 
		 * action method is handling.
		 */
		this.containerActionResponse.setRenderParameter(name, values);
		
		// Not allowed to call sendRedirect anymore
		this.sendRedirectAllowed = false;				
	}
	
	/**
	 * @see javax.portlet.ActionResponse#setRenderParameter(java.lang.String, java.lang.String)
	 */
	public void setRenderParameter(String name, String value) {
		
		if (this.sendRedirectInvoked) {
			String errorMessage = "Render Parameters cannot be set after sendRedirect()";
			errorMessage += " has been invoked.";
			throw new IllegalStateException(errorMessage);
		}
		
		if (name == null) {
			throw new IllegalArgumentException("Parameter Name cannot be null.");
		}
		
		if (value == null) {
			throw new IllegalArgumentException("Parameter Value cannot be null.");
		}		
		
		/*
		 * Check to see if parameter is a page parameter
		 */
		boolean isContextualParameter = false;
		// The name decides where the value goes. Page parameters go through setPageRenderParameter
		// under the name derived by PageParameterName, and others go through setRenderParameter
		// unchanged.
		PageParameterName pageParameterName = new PageParameterName();
		isContextualParameter = pageParameterName.isPageParameter(name);
		
		/*
		 * If the parameter is identified as a page parameter, initialize
		 * with the specified name and set a parameter using the page parameter
		 * name through the container response.
		 */
		if (isContextualParameter) {
			// initialize must run before getParameterName, which returns the name derived from the
			// raw one.
			pageParameterName.initialize(name);
			String renderParameterName = pageParameterName.getParameterName();
			this.containerActionResponse.setPageRenderParameter(renderParameterName, value);
		}
		else {
			// The other setters never check for page parameters. Only this single-value form does.
			this.containerActionResponse.setRenderParameter(name, value);
		}
		
		// Not allowed to call sendRedirect anymore
		this.sendRedirectAllowed = false;
		
	}
	
	

}
