package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRequest;
import com.garderen.portal.portlet.jsrcontainer.external.InvalidContentTypeException;
import com.garderen.portal.portlet.jsrcontainer.external.InvocationException;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEventListener;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletSecurityException;
import com.garderen.portal.portlet.jsrcontainer.external.PortletUnavailableException;
import com.garderen.portal.portlet.jsrcontainer.external.PreferencesValidationException;
import com.garderen.portal.portlet.jsrcontainer.external.UnsecureTransportException;
import com.garderen.portal.portlet.jsrcontainer.internal.registry.PortletApplicationRegistry;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.PortletRequestBroker;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplicationManager;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Represents a portlet container which is capable of loading portlet
 * applications packaged in accordance with the JSR-168 specification
 * and invoking behavior of the portlets contained in these applications.
 * A listener may be attached to the container in order to receive
 * notifications regarding portlet application and portlet initialization
 * status.
 */
public class PortletContainerImpl implements PortletContainer {

    //portlet application manager
    private PortletApplicationManager applicationManager =
        PortletApplicationManager.getInstance();

    //executes portlet commands
    private PortletRequestBroker portletRequestBroker =
        PortletRequestBroker.getInstance();

    //singleton instance
    private static final PortletContainerImpl singletonInstance = 
        new PortletContainerImpl();

    /**
     * Returns the (singelton) portlet container.  
     */
    public static PortletContainerImpl getInstance() {
        // The instance is built during class initialization, so the application manager and
        // request broker singletons are fetched once, when this class first loads, and every
        // caller shares them.
        return singletonInstance;
    }

    /**
     * Created only by static initialization in the singleton pattern above.
     */
    private PortletContainerImpl() {}

    /**
     * Initializes the portlet container.
     * @param applicationEventListener The listener to which callbacks
     *          regarding portlet/portlet application availiblity will
     *          be made.  Must not be null.
     */
    public void init(PortletApplicationEventListener applicationEventListener) {
        // The listener is required because availability callbacks go through it. Null is rejected
        // before the application manager is touched.
        if (applicationEventListener == null) {
            throw new IllegalArgumentException(
                "ApplicationEventListener cannot be null"
            );
        }

        // All setup is delegated to the application manager; this class keeps no reference of its
        // own to the listener.
        applicationManager.init(applicationEventListener);
    }

    /**
     * Returns true if a portlet application corresponding to
     * the supplied contentRoot exists.
     * @param contextRoot The contentRoot.  Must not be null.
     */
    public boolean applicationExists(String contextRoot) {
        // Null is rejected here with IllegalArgumentException rather than being passed on to the
        // manager.
        if (contextRoot == null) {
            throw new IllegalArgumentException(
                "ContentRoot cannot be null"
            );
        }

        return applicationManager.applicationExists(contextRoot);
    }    

    /**
     * Returns the PortletApplicationInfo associated with the supplied
     * contentRoot.
     * @param contextRoot The contentRoot.  Must not be null.
     */
    public PortletApplicationInfo getApplicationInfo(String contextRoot) {
        if (contextRoot == null) {
            throw new IllegalArgumentException(
                "ContentRoot cannot be null"
            );
        }

        // This chains straight through the application returned for contextRoot and makes no
        // existence check of its own. applicationExists is the separate presence test.
        return applicationManager.getApplication(
            contextRoot
        ).getPortletApplicationInfo();
    }

    /**
     * Executes the supplied portlet "render" commands on the portlet
     * referenced by the params.
     * @param contextRoot The context root of the portlet application
     *          containing the portlet.  Must not be null.
     * @param portletName The name of the portlet to invoke.  Must not be null.
     * @param servletRequest The servlet request from which this portlet
     *          request was originally derived.  Must not be null.
     * @param servletResponse The response object for the supplied
     *          servletRequest.  Must not be null.
     * @param request The portlet's request.  Must not be null.
     * @param response The portlet's response.  Must not be null.  
     *
     * @exception InvocationException if the portlet throws an exception of
     *      unexpected type on invocation.
     * @exception PortletSecurityException if the portlet signals a
     *      security failure.
     * @exception UnsecureTransportException if the portletName references
     *      a portlet which requires a secure (SSL) network connection and 
     *      the supplied HttpServletRequest provides an insecure one.
     * @exception PortletUnavailableException if the portlet is currently
     *      unavailable (as defined in the JSR-168 specification)
     * @exception PortletNotFoundException if a portlet by the supplied 
     *      portletName was not found.
     * @exception InvalidContentTypeException if a response content type
     *          contained within the supplied request does not match
     *          one that is supported for the portlet and portlet mode
     *          and thus cannot be used.
     */
    public void executeRenderRequest(
            String contextRoot, String portletName, 
            HttpServletRequest servletRequest, 
            HttpServletResponse servletResponse,
            ContainerRenderRequest request, 
            ContainerRenderResponse response)
                throws 
                    InvocationException, 
                    PortletSecurityException, 
                    PortletUnavailableException {

        // The application is resolved first because both the validation and the dispatch below
        // work on it. Validation runs before the broker, so a request that fails the security,
        // availability or content-type check never reaches the portlet application.
        PortletApplication portletApplication = 
            applicationManager.getApplication(contextRoot);

        //make sure the application, protlet, and containing mime type
        //and w/in the supplied portlet mode are supported
        validateInvocation(
            portletApplication, portletName, servletRequest, request
        );

        //pass the render request to the PortletRequestBroker for dispatch
        portletRequestBroker.executeRenderRequest(
                portletApplication, portletName, servletRequest, 
                servletResponse, request, response
            );
    }

    /**
     * Executes the supplied portlet "action" commands on the portlet
     * referenced by the params.
     * @param contextRoot The context root of the portlet application
     *          containing the portlet.  Must not be null.
     * @param portletName The name of the portlet to invoke.  Must not be null.
     * @param servletRequest The servlet request from which this portlet
     *          request was originally derived.  Must not be null.
     * @param servletResponse The response object for the supplied
     *          servletRequest.  Must not be null.
     * @param request The portlet's request.  Must not be null.
     * @param response The portlet's response.  Must not be null.  
     *
     * @exception InvocationException if the portlet throws an exception of
     *      unexpected type on invocation.
     * @exception PortletSecurityException if the portlet signals a
     *      security failure.
     * @exception UnsecureTransportException if the portletName references
     *      a portlet which requires a secure (SSL) network connection and 
     *      the supplied HttpServletRequest provides an insecure one.
     * @exception PortletUnavailableException if the portlet is currently
     *      unavailable (as defined in the JSR-168 specification)
     * @exception PortletNotFoundException if a portlet by the supplied 
     *      portletName was not found.
     * @exception PreferencesValidationException if a PreferencesValidator
     *      associated with the target portlet threw a 
     *      ValidatorException when validating preferences.
     * @exception InvalidContentTypeException if a response content type
     *          contained within the supplied request does not match
     *          one that is supported for the portlet and portlet mode
     *          and thus cannot be used.
     */
    public void executeProcessActionRequest(
            String contextRoot, String portletName, 
            HttpServletRequest servletRequest, 
            HttpServletResponse servletResponse,
            ContainerActionRequest request, 
            ContainerActionResponse response)
                throws 
                    InvocationException, 
                    PortletSecurityException, 
                    PortletUnavailableException,
                    PreferencesValidationException {

        // This follows the same order as the render path: resolve, validate, then dispatch. Unlike
        // render, this path lets PreferencesValidationException through to the caller.
        PortletApplication portletApplication = 
            applicationManager.getApplication(contextRoot);

        //make sure the application, protlet, and containing mime type
        //and w/in the supplied portlet mode are supported
        validateInvocation(
            portletApplication, portletName, servletRequest, request
        );

        //pass the action request to the PortletRequestBroker for dispatch
        portletRequestBroker.executeProcessActionRequest(
                portletApplication, portletName, servletRequest, 
                servletResponse, request, response
            );
    }

    /**
     * Validates that the supplied request (servlet and portlet)
     * match the supplied portlet name and portlet application name.
     * Throws an exception if an inconsistency is detected.
     */
    private void validateInvocation(
            PortletApplication portletApplication, 
            String portletName, 
            HttpServletRequest servletRequest,
            ContainerRequest request)
                throws PortletUnavailableException {

        //get the descriptor for easy access
        PortletApplicationDescriptor portletAppDescriptor =
            portletApplication.getPortletApplicationInfo().getDescriptor();

        // The context root is taken from the application itself, so every exception below names
        // the root the application reports.
        String contextRoot = 
            portletApplication.getPortletApplicationInfo().getContextRoot();

        // The checks run in a fixed order: transport security, then availability, then content
        // types. An insecure request for a secure portlet is rejected even when that portlet is
        // also unavailable.
        boolean portletRequiresSecurity =
            portletAppDescriptor.portletRequiresSecurity(portletName);

        // isSecure reflects the transport of the original servlet request, e.g. true for an HTTPS
        // request.
        boolean isRequestSecure = servletRequest.isSecure();

        //check security 
        if (portletRequiresSecurity && !isRequestSecure) {
            //we can only render the request if the
            //request itself is secure
            throw new UnsecureTransportException(
                contextRoot,
                portletName
            );
        }
        //check availiblity
        if (isPortletUnavailable(contextRoot, portletName)) {
            //determine time available and throw exception accordingly
            int timeToAvailability = getTimeToPortletAvailability(
                contextRoot, portletName
            );
            // -1 means unavailable with no known end, so the exception carries no duration.
            if (timeToAvailability == INFINITE_TIME_TO_AVAILABILITY) {
                throw new PortletUnavailableException(
                    contextRoot, portletName
                );
            }
            else if (timeToAvailability > 0) {
                // A positive value is the number of seconds until the portlet returns, e.g. 120
                // means two minutes, and it is passed on in the exception. A value of 0 throws
                // nothing here, and validation goes on to the content-type check.
                throw new PortletUnavailableException(
                    contextRoot, portletName, timeToAvailability
                );
            }
        }
        //check mime-type compatability
        PortletDescriptor portletDescriptor = 
            portletAppDescriptor.getPortletDescriptor(portletName);

        // Every content type listed by the request must be declared for the portlet and must allow
        // the request's portlet mode. The first type that fails ends validation, and its name goes
        // into the exception. An empty enumeration passes.
        boolean contentTypesOkay = true;
        String portletMode = request.getPortletMode();
        Enumeration responseContentTypes = request.getResponseContentTypes();
        while (contentTypesOkay && 
                responseContentTypes.hasMoreElements()) {

            String nextContentType = (String)responseContentTypes.nextElement();

            // The || short-circuits, so getSupportedMimeType is only called for a type the
            // descriptor reports as supported. Example: a request listing text/html and text/xml
            // in mode edit fails on text/xml if the portlet declares only text/html.
            if (!portletDescriptor.isMimeTypeSupported(nextContentType) ||
                !portletDescriptor.getSupportedMimeType(nextContentType)
                    .isPortletModeAllowed(portletMode)) {

                throw new InvalidContentTypeException(
                    contextRoot, portletName, portletMode, nextContentType
                );
            }
        }
    }

    /**
     * Will return true if the portlet referenced by the contentRoot and
     * portletName parameter are currently unavailable.
     * @param contextRoot The context root of the portlet application
     *          containing the portlet.  Must not be null.
     * @param portletName The name of the portlet to invoke.  Must not be null.
     */
    public boolean isPortletUnavailable(
            String contextRoot, String portletName) {
        // Both arguments are checked here because this method is public and is called from
        // outside, not only from validateInvocation.
        if (contextRoot == null) {
            throw new IllegalArgumentException(
                "ContentRoot cannot be null"
            );
        }

        if (portletName == null) {
            throw new IllegalArgumentException(
                "PortletName cannot be null"
            );
        }
        
        // The availability state is kept by the application manager; this class only forwards the
        // query.
        return applicationManager.isPortletUnavailable(
            contextRoot, portletName
        );
    }
    
    /**
     * Returns an estimate of the time at which the portlet will become 
     * available and can be requested to service requests.
     *
     * @return -1 if the portlet is unavailable and has not indicated when
     *          it will be available again, a positive value if the portlet
     *          is unavailable but has indicated how many seconds into the
     *          future it will be available, and 0 if the portlet is available.
     *
     * @param contextRoot The context root of the portlet application
     *          containing the portlet.  Must not be null.
     * @param portletName The name of the portlet to invoke.  Must not be null.
     */
    public int getTimeToPortletAvailability(
            String contextRoot, String portletName) {
        if (contextRoot == null) {
            throw new IllegalArgumentException(
                "ContentRoot cannot be null"
            );
        }

        if (portletName == null) {
            throw new IllegalArgumentException(
                "PortletName cannot be null"
            );
        }
        
        // The manager's value follows the contract above: -1 for no known end, a positive count of
        // seconds remaining, or 0 when available. validateInvocation depends on these three cases.
        return applicationManager.getTimeToAvailiblity(
            contextRoot, portletName
        );
    }

    /**
     * Notify all portlet applications that the portlet deployment environment
     * (the portal) is being taken out of service.  
     */
    public void destroy() {
        // Deregistration goes through the registry singleton rather than the application manager.
        // It tells the registered portlet applications that the portal is leaving service.
        PortletApplicationRegistry.getInstance()
            .deregisterPortal();
    }
}
