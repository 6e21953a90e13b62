package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation;

import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.naming.external.PortalInitialContextProxy;
import com.garderen.portal.naming.external.portal.ContextSourceFactory;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.external.InvocationException;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletNotFoundException;
import com.garderen.portal.portlet.jsrcontainer.external.PortletSecurityException;
import com.garderen.portal.portlet.jsrcontainer.external.PortletUnavailableException;
import com.garderen.portal.portlet.jsrcontainer.external.PreferencesValidationException;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import java.io.IOException;

import javax.naming.NamingException;
import javax.portlet.PortletException;
import javax.portlet.UnavailableException;
import javax.portlet.ValidatorException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * The client reference of the PortletRequestBroker is a singleton instance;
 * all typical uses of a PortletRequestBroker will reference the 
 * PortletRequestBroker instance obtained through the static method
 * getInstance().
 */
public class PortletRequestBroker {

    /**
     * The instance of the logger used to generate log messages
     * reflecting failed portlet invocations.
     */
    private static final LogWrapper LOG=
                                      new LogWrapper(
                                              PortletRequestBroker.class,
                                              "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer");

    //the name of the ServletRequest attribute under which portlet
    //command objects are passed to the portlet application
    private static final String PORTLET_COMMAND_REQUEST_ATTRIBUTE_NAME = 
        "portlet_command";

    //the name of the ServletRequest attribute under which an exception
    //raised by the portlet is reported back
    private static final String PORTLET_EXCEPTION_ATTRIBUTE_NAME = 
        "com.garderen.portal.portlet.portlet_exception";
        
    //the name of the ServletRequest attribute under which an instance
    //of the "security token" object (a string representation of the
    //command object's hashcode) is stored
    private static final String SECURITY_TOKEN_REQUEST_ATT_NAME =
        "portlet_command_tag";

    //the uri of the servlet-dispatched portlet requests on this server
    private static final String PORTLET_COMMAND_SERVLET_URI = 
        "/portletCommand";

    //singleton instance of this class
    private static final PortletRequestBroker singletonInstance = 
        new PortletRequestBroker();

    /** 
     * Obtain a reference to the PortletRequestBroker instance.
     * @return the PortletRequestBroker instance.
     */
    public static PortletRequestBroker getInstance() {
        return singletonInstance;
    }

    /**
     * Constructs a new PortletRequestBroker.  Private to enforce the 
     * singleton pattern.
     */
    private PortletRequestBroker() {
    }

    /**
     * Dispatches the supplied portlet command to that implied by
     * the supplied portletApplication and portletName values.
     *
     * @throws InvocationException if the portlet throws an exception of 
     *         unexpected type when invoked.
     *
     * @throws PortletUnavailableException if the target portlet is 
     *         unavailable.
     *
     * @throws PortletSecurityException if the portlet throws a
     *      javax.portlet.PortletSecurityException.
     *
     * @throws PreferencesValidationException if the portlet throws a
     *      ValidatorException.
     */
    private void sendRequestCommand(
            PortletApplication portletApplication,
            PortletCommandImpl commandToSend,
            HttpServletRequest servletRequest,
            HttpServletResponse servletResponse) 
                throws 
                    InvocationException, 
                    PortletUnavailableException, 
                    PortletSecurityException,
                    PreferencesValidationException {
                    
        // Before the include, these steps run in order. First the portal's context source is
        // installed for this thread. Then the command and its token are placed in the request; the
        // token is the command's hashCode as a decimal string, e.g. 12345 becomes "12345". Last,
        // any exception left by an earlier dispatch in the same request is cleared, so it is not
        // read back as this portlet's failure.
        try {
            //provide the portal's context source for the duration
            //of this request
            PortalInitialContextProxy.provideInitialContextProxy(ContextSourceFactory
                                                                 .getContextSource());
        } catch (NamingException e) {
			// Failing here stops dispatch before any request attribute is set.
			throw new InvocationException(
                    e,
                    "ContextSourceFactory could not access new context source."
                );
		}
        
        //place the supplied command in the request
        servletRequest.setAttribute(
                PORTLET_COMMAND_REQUEST_ATTRIBUTE_NAME, 
                commandToSend
            ); 

        //place the "security token" in the request as well
        servletRequest.setAttribute(
                SECURITY_TOKEN_REQUEST_ATT_NAME,
                String.valueOf(commandToSend.hashCode())
            );

        //remove the exception slot if it exists
        servletRequest.removeAttribute(
                PORTLET_EXCEPTION_ATTRIBUTE_NAME
            );
        
        //obtain the servlet context of the portal
        ServletContext portalServletContext = null;
        // The portal's servlet context is looked up through naming on every call; the target
        // application's context is then reached from it.
        try {
            PortalInitialContext context = new PortalInitialContext();
            ExternalWebAppEnvironment env = (ExternalWebAppEnvironment)context.
                lookup("com.garderen.portal.config.WebAppEnvironment");
            portalServletContext = env.getServletContext();
        } catch (NamingException e) {
            PortalInitialContextProxy.clearInitialContextProxy();
            throw new InvocationException(
                    e,
                    "ExternalWebAppEnvironment was not available."
                );
        }

        //get the application root
        String portletAppContextRoot = 
            portletApplication.getPortletApplicationInfo().getContextRoot();

        //obtain the servlet context of the target web application
        ServletContext portletAppServletContext = 
            portalServletContext.getContext(
                "/" + portletAppContextRoot
            );

        // getContext returns null when the servlet container refuses cross-context access or has
        // no context at that path. The root is prefixed with a slash, e.g. "news" is looked up as
        // "/news".
        if (portletAppServletContext == null) {
            StringBuffer errorMessage = 
                new StringBuffer(
                    "Could not obtain ServletContext of Portlet Application."
                );
            errorMessage.append(
                "  This could be due to an application server configuration error."
            );
            errorMessage.append(
                "  Please be sure the application server is configurated to allow "
            );
            errorMessage.append(
                "dispatching requests across web applications."
            );

            PortalInitialContextProxy.clearInitialContextProxy();
            throw new InvocationException(errorMessage.toString());
        }

        //the servlet dispatched to obtain the portlet and allow it 
        //to handle the command
        RequestDispatcher requestDispatcher =
                portletAppServletContext.getRequestDispatcher(
                        PORTLET_COMMAND_SERVLET_URI
                    );

        // include rather than forward leaves the portal's response open, so the portlet's output
        // goes into the page being built and the portal can keep writing after the call returns.
        // The servlet at /portletCommand in the target application picks up the command from the
        // request attribute.
        try {
            //include the portlet command servlet in this request
            requestDispatcher.include(servletRequest, servletResponse);
        }
        //
        //handle potential exception cases
        //
        catch (IOException exception) {
            StringBuffer errorMessage = 
                new StringBuffer(
                        "IOException thrown by portlet, "
                    );
            errorMessage.append(
                    commandToSend.getPortletName()
                );
            errorMessage.append(", in application, ");
            errorMessage.append(
                    portletApplication.getPortletApplicationInfo()
                        .getDescriptor().getDisplayName()
                );
            errorMessage.append(".");

            // A failure of the include itself is logged and then wrapped, naming both the portlet
            // and the application's display name.
            LOG.error(errorMessage.toString(), exception);

            throw new InvocationException(
                    exception,
                    errorMessage.toString()
                );
        }
        catch (ServletException exception) {
            StringBuffer errorMessage = 
                new StringBuffer(
                        "ServletException thrown by portlet, "
                    );
            errorMessage.append(
                    commandToSend.getPortletName()
                );
            errorMessage.append(", in application, ");
            errorMessage.append(
                    portletApplication.getPortletApplicationInfo()
                        .getDescriptor().getDisplayName()
                );
            errorMessage.append(".");

            LOG.error(errorMessage.toString(), exception);

            throw new InvocationException(
                    exception,
                    errorMessage.toString()
                );
        }
        finally {
            // This clears the context source once the include has returned or thrown.
            PortalInitialContextProxy.clearInitialContextProxy();
        }

        //check for certain exceptions which may have leaked out
        //of the portlet
        Exception portletException = (Exception)servletRequest.getAttribute(
            PORTLET_EXCEPTION_ATTRIBUTE_NAME
        );

        //clean up
        if (portletException != null) {
            //remove the exception from the request
            servletRequest.removeAttribute(
                PORTLET_EXCEPTION_ATTRIBUTE_NAME
            );

            //re-throw as a portlet unavailable exception if it fits the
            //bill
            if (portletException instanceof UnavailableException) {
                // UnavailableException is tested first because it extends PortletException in the
                // portlet API and would otherwise fall into the generic branch below. Every path
                // of this branch throws.
                String portletName = 
                    commandToSend.getPortletName();

                UnavailableException unavailableException = 
                        (UnavailableException)portletException;
            
                // Permanent: the portlet is marked permanently unavailable, and the exception
                // carries no duration.
                if (unavailableException.isPermanent()) {
                    //set the portlet's state as permanently
                    //unavailable
                    portletApplication.setPermanentlyUnavailable(
                            portletName
                        );

                    //throw to notify the caller
                    throw new PortletUnavailableException(
                            portletAppContextRoot,
                            portletName
                        );
                }
                else {
                    // Temporary: e.g. 30 seconds marks the portlet unavailable for 30 and reports
                    // 30. A value of zero or less leaves the portlet's stored state unchanged and
                    // reports 0.
                    int timeToAvailibility =
                        unavailableException.getUnavailableSeconds();

                    //set the portlet's state as temporarily
                    //unavailable for the specified time
                    if (timeToAvailibility > 0) {
                        portletApplication.setUnavailable(
                                portletName,
                                timeToAvailibility
                            );
                    }
                    else {
                        //no time given by the portlet
                        timeToAvailibility = 0;
                    }

                    //throw to notify the caller
                    throw new PortletUnavailableException(
                            portletAppContextRoot,
                            portletName,
                            timeToAvailibility
                        );
                }
            }
            // PortletSecurityException and ValidatorException also extend PortletException, so
            // they are tested before it. These two are converted without logging, while the
            // remaining cases are logged before they are wrapped.
            if (portletException instanceof javax.portlet.PortletSecurityException) {
                //throw to notify the caller
                throw new PortletSecurityException(
                        portletException
                    );
            }
            else if (portletException instanceof ValidatorException) {
                //throw to notify caller
                throw new PreferencesValidationException(
                        portletException
                    );
            }
            else if (portletException instanceof PortletException) {
                StringBuffer errorMessage = 
                    new StringBuffer(
                            "PortletException thrown by portlet, "
                        );
                errorMessage.append(
                        commandToSend.getPortletName()
                    );
                errorMessage.append(", in application, ");
                errorMessage.append(
                        portletApplication.getPortletApplicationInfo()
                            .getDescriptor().getDisplayName()
                    );
                errorMessage.append(".");

                LOG.error(errorMessage.toString(), portletException);

                throw new InvocationException(
                        portletException,
                        errorMessage.toString()
                    );
            }
            else {
                // Any other Exception type found in the attribute is logged and wrapped the same
                // way as a PortletException.
                StringBuffer errorMessage = 
                    new StringBuffer(
                            "Exception thrown by portlet, "
                        );
                errorMessage.append(
                        commandToSend.getPortletName()
                    );
                errorMessage.append(", in application, ");
                errorMessage.append(
                        portletApplication.getPortletApplicationInfo()
                            .getDescriptor().getDisplayName()
                    );
                errorMessage.append(".");

                LOG .error(errorMessage.toString(), portletException);

                throw new InvocationException(
                        portletException,
                        errorMessage.toString()
                    );
            }
        }
    }
 
    /** 
     * Executes the supplied processAction command on the specified portlet
     * and portlet application.
     *
     * @param portletApplication The portlet application which contains 
     *          the portlet to invoke.
     *
     * @param portletName The name of the portlet to be invoked.
     *
     * @param servletRequest The servlet request instance.  This method
     *          assumes that other services (authentication,
     *          pooling, etc.) have already been performed.
     *
     * @param servletResponse The servlet response associated with the 
     *          supplied request.
     *
     * @param request The container's action request to which portlet
     *         classes must map.
     *
     * @param response The container's action response to which portlet
     *          classes must map.
     *
     * @throws InvocationException if the portlet throws an unexpected
     *          exception
     *
     * @throws PortletUnavailableException if the portlet is unavailable.
     *
     * @throws PortletSecurityException if the portlet throws a
     *      javax.portlet.PortletSecurityException.
     *
     * @throws PreferencesValidationException if the portlet throws a
     *      ValidatorException.
     */
    public void executeProcessActionRequest(
            PortletApplication portletApplication,
            String portletName,
            HttpServletRequest servletRequest,
            HttpServletResponse servletResponse,
            ContainerActionRequest request,
            ContainerActionResponse response) 
                throws
                    InvocationException,
                    PortletUnavailableException,
                    PortletSecurityException,
                    PreferencesValidationException {

        //get the descriptor for easy access
        PortletApplicationInfo applicationInfo = 
            portletApplication.getPortletApplicationInfo();

        PortletApplicationDescriptor applicationDescriptor = 
            applicationInfo.getDescriptor();

        // An unknown portlet name is rejected before a command is built or anything is dispatched.
        if (!applicationDescriptor.portletExists(portletName)) {
            throw new PortletNotFoundException(
                applicationInfo.getContextRoot(),
                portletName
            );
        }

        //build the command and send the request
        ProcessActionCommand commandToSend = 
            new ProcessActionCommand(
                    portletApplication, 
                    portletName, 
                    request,
                    response
                );
        
        // Every exception from the dispatch propagates unchanged. This is the path on which
        // PreferencesValidationException reaches callers.
        sendRequestCommand(
                portletApplication,
                commandToSend,
                servletRequest,
                servletResponse
            );
    }

    /** 
     * Executes the supplied render command on the specified portlet
     * and portlet application.
     *
     * @param portletApplication The portlet application which contains 
     *          the portlet to invoke.
     *
     * @param portletName The name of the portlet to be invoked.
     *
     * @param servletRequest The servlet request instance.
     *          This method assumes that other services (authentication,
     *          pooling, etc.) have already been performed.
     *
     * @param servletResponse The servlet response associated with the 
     *          supplied request.
     *
     * @param request The container's render request to which portlet
     *          classes must map.
     *
     * @param response The container's render response to which portlet
     *          classes must map.
     *
     * @throws InvocationException if the portlet throws an unexpected
     *          exception
     *
     * @throws PortletUnavailableException if the portlet is unavailable.
     *
     * @throws PortletSecurityException if the portlet throws a
     *      javax.portlet.PortletSecurityException.
     */
    public void executeRenderRequest(
            PortletApplication portletApplication,
            String portletName,
            HttpServletRequest servletRequest,
            HttpServletResponse servletResponse,
            ContainerRenderRequest request,
            ContainerRenderResponse response) 
                throws
                    InvocationException,
                    PortletUnavailableException,
                    PortletSecurityException {

        //get the descriptor for easy access
        PortletApplicationInfo applicationInfo = 
            portletApplication.getPortletApplicationInfo();

        PortletApplicationDescriptor applicationDescriptor = 
            applicationInfo.getDescriptor();

        if (!applicationDescriptor.portletExists(portletName)) {
            throw new PortletNotFoundException(
                applicationInfo.getContextRoot(),
                portletName
            );
        }

        //build the command and send the request
        RenderCommand commandToSend = 
            new RenderCommand(
                    portletApplication, 
                    portletName, 
                    request,
                    response
                );

        try {

            // The shared dispatcher can report a validator failure, but the render path does not
            // declare PreferencesValidationException. Here it is converted to InvocationException.
            sendRequestCommand(
                portletApplication,
                commandToSend,
                servletRequest,
                servletResponse
            );
        } catch (PreferencesValidationException exception) {
            StringBuffer errorMessage = 
                new StringBuffer(
                        "PortletException thrown by portlet, "
                    );
            errorMessage.append(
                    commandToSend.getPortletName()
                );
            errorMessage.append(", in application, ");
            errorMessage.append(
                    portletApplication.getPortletApplicationInfo()
                        .getDescriptor().getDisplayName()
                );
            errorMessage.append(".");

            // The original exception is kept as the cause. Nothing is logged on this path.
            throw new InvocationException(exception,errorMessage.toString());
        }
    }
}
