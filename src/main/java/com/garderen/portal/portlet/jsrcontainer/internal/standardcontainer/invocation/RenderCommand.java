package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl.RenderRequestImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl.RenderResponseImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import java.io.IOException;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the render command as defined
 * in the Implementation of Internal Portlet Container Commands section of the
 * <code>javax.portlet</code> package Javadoc.  
 */
public class RenderCommand extends PortletCommandImpl {
	
	/**
	 * Holds the request object created by the portlet container.
	 */
	private ContainerRenderRequest containerRenderRequest = null;
	
	/**
	 * Holds the response created by the portlet container.
	 */
	private ContainerRenderResponse containerRenderResponse = null;
	
	/**
	 * Create a render request with the specified portlet application 
	 * and portlet name and the specified request and response objects
	 * created by the portlet container. 
	 * @param portletApplication The portlet application representing the web application
	 * 		the portlet belongs to.
	 * @param portletName The name of the portlet.
	 * @param containerRenderRequest The request object created by the portlet container.
	 * @param containerRenderResponse The response object created by the portlet container.
	 */
	public RenderCommand(PortletApplication portletApplication, 
						 String portletName,
						 ContainerRenderRequest containerRenderRequest,
						 ContainerRenderResponse containerRenderResponse) {
		
		// The container request and response are fixed for this command, so every call to execute
		// renders against the same pair, each time through freshly built portlet-facing wrappers.
		super(portletApplication,portletName);
		this.containerRenderRequest = containerRenderRequest;
		this.containerRenderResponse = containerRenderResponse;
	}
	
	/**
	 * This method executes the render command.
	 * @throws PortletException If the portlet throws an exception.
	 * @throws IOException If an IO error occurs while processing the command.
	 */
	public void execute(Portlet portlet, 
						HttpServletRequest httpRequest, 
						HttpServletResponse httpResponse) throws PortletException, IOException {

		// The portlet request is built first because the response constructor takes it. It
		// combines the container's request with the servlet request received for this call.
		RenderRequestImpl portletRenderRequest = new RenderRequestImpl(getPortletApplication(),
																	   getPortletName(),
																   	   containerRenderRequest,
																   	   httpRequest);
		
		// The response is bound to this call's render request, not to any earlier one.
		RenderResponseImpl portletRenderResponse = new RenderResponseImpl(portletRenderRequest,
																		  containerRenderResponse,
																		  httpResponse);
		
		// Exceptions thrown by the portlet's render method pass straight through to the caller of
		// execute.
		portlet.render(portletRenderRequest,portletRenderResponse);
	}
}
