package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl.ActionRequestImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl.ActionResponseImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import java.io.IOException;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Command used to direct action requests to the target portlet.
 */
public class ProcessActionCommand extends PortletCommandImpl {
    
    //the wrapped action request
    private ContainerActionRequest containerActionRequest;

    //the wrapped action response
    private ContainerActionResponse containerActionResponse;
    
    /**
     * Constructs a new ProcessActionCommand
     * @param portletApplication The portlet application which contains 
     *          the portlet to invoke.
     * @param portletName The name of the portlet to be invoked.
     * @param containerActionRequest The container's action request to
     *          which portlet classes must map.
     * @param containerActionResponse The container's action response to
     *          which portlet classes must map.
     */
    public ProcessActionCommand(
                PortletApplication portletApplication,
                String portletName,
                ContainerActionRequest containerActionRequest,
                ContainerActionResponse containerActionResponse) {

        // The application and the name go to the base class, which uses them to instantiate the
        // target portlet. The container request and response are stored as given and only read
        // when execute runs.
        super(portletApplication, portletName);
    
        this.containerActionRequest = containerActionRequest;
        this.containerActionResponse = containerActionResponse;
    }

    /**
     * Runs the portlet processAction command on the supplied portlet object.
     * @param portlet The portlet with which to execute the processAction call.
     * @param servletRequest The HttpServletRequest from which this portlet
     *          request has been derived.
     * @param servletResponse The HttpServletResponse from which this portlet
     *          response will derive.
     * @exception PortletException if thrown by portlet.
     * @exception IOException if a problem occured with IO.
     */
    public void execute(
            Portlet portlet, 
            HttpServletRequest servletRequest, 
            HttpServletResponse servletResponse)
                throws
                    PortletException,
                    IOException {
         //build the request and response
        ActionRequestImpl portletActionRequest = 
            new ActionRequestImpl(
                    getPortletApplication(),
                    getPortletName(),
                    this.containerActionRequest,
                    servletRequest

                );

        // The action response is built from the portlet action request, so the request has to be
        // created first. The portlet's processAction runs only after both wrappers exist.
        ActionResponseImpl portletActionResponse = 
            new ActionResponseImpl(
                    portletActionRequest,
                    this.containerActionResponse,
                    servletResponse

                );

        //invoke the portlet's action request
        portlet.processAction(
                portletActionRequest, 
                portletActionResponse
            );
    }
}
