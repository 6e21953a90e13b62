package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

/**
 *  This class is the portlet application which represents the implementation of
 * the the PortletContext which the
 * container will implement.
 * 
 */
public class PortletContextImpl implements PortletContext {

    // -- Constants
    // -------------------------------------------------------------------------------------------
    private static final int                  MAJOR_VERSION           = 1;
    /**
     * The context reports version 1.0 and a fixed server info string.
     */
    private static final int                  MINOR_VERSION           = 0;
    private static final String               SERVER_INFO             = "Vignette Portlet Container/7.0";                              //$NON-NLS-1$

    // -- Members
    // --------------------------------------------------------------------------------------------
    private final PortletApplicationInfo      portletApplicationInfo;
    private final ServletContext              servletContext;
    private final LogWrapper portletLogWrapper;

    // ----------------------------------------------------------------------------------------------
    /**
     * Create an instance of the <code>PortletContextImpl</code>.
     * 
     * @param servletContext
     *            Web application context
     * @param portletApplicationInfo
     *            Portlet application info
     */
    public PortletContextImpl(ServletContext servletContext, PortletApplicationInfo portletApplicationInfo) {

        this.portletApplicationInfo = portletApplicationInfo;
        this.servletContext = servletContext;
        
        // Build the appropriate log wrapper
        String logApplicationIdentifier = portletApplicationInfo.getDescriptor().getDisplayName();
        // The display name is used for the log category when present. Otherwise the context root
        // is used.
        if (logApplicationIdentifier == null) {
            logApplicationIdentifier = portletApplicationInfo.getContextRoot();
        }
        
        this.portletLogWrapper = new LogWrapper(
                PortletContextImpl.class, 
                "com.garderen.portal.portlet - " + logApplicationIdentifier
                );
    }

    // --Public Methods
    // -------------------------------------------------------------------------------------------

    // Javadoc copied from the interface for this method
    public String getServerInfo() {
        return SERVER_INFO;
    }

    // Javadoc copied from the interface for this method.
    public PortletRequestDispatcher getRequestDispatcher(String path) {
        // Returns null for a null path, for a path not starting with "/", or when the servlet
        // context has no dispatcher for it. A bad path never throws.
        PortletRequestDispatcher dispatcherToReturn = null;

        // According to the spec, the path to the dispatcher must
        // start with a "/"
        if (path != null && path.startsWith("/")) {

            RequestDispatcher servletDispather = servletContext.getRequestDispatcher(path);

            if (servletDispather != null) {
                // The path is passed on here. The named dispatcher at 619 is built without one.
                dispatcherToReturn = new PortletRequestDispatcherImpl(servletDispather, this, path);
            }
        }

        // This is being done as per the spec.
        return dispatcherToReturn;
    }

    // Javadoc copied from the interface for this method.
    public PortletRequestDispatcher getNamedDispatcher(String name) {
        PortletRequestDispatcher dispatcherToReturn = null;

        // According to the spec, the name cannot be null
        if (name != null) {
            // If the servlet context has a dispatcher by this name,
            // then decorate and return it
            RequestDispatcher servletDispatcher = servletContext.getNamedDispatcher(name);
            if (servletDispatcher != null) {
                dispatcherToReturn = new PortletRequestDispatcherImpl(servletDispatcher, this);
            }
        }

        return dispatcherToReturn;
    }

    // Javadoc copied from the interface for this method.
    public InputStream getResourceAsStream(String path) {

        // The path is not checked here, unlike getResource, which rejects paths not starting with
        // "/".
        return servletContext.getResourceAsStream(path);
    }

    // Javadoc copied from the interface for this method.
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    // Javadoc copied with the interface for this method.
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    // Javadoc copied with the interface for this method.
    public String getMimeType(String file) {
        return servletContext.getMimeType(file);
    }

    public String getRealPath(String path) {
        return servletContext.getRealPath(path);
    }

    // Javadoc copied with the interface for this method.
    public Set getResourcePaths(String path) {
        return servletContext.getResourcePaths(path);
    }

    // Javadoc copied from the interface for this method
    public URL getResource(String path) throws MalformedURLException {
        URL resourceURLtoReturn;

        // Unlike getRequestDispatcher, a bad path throws MalformedURLException instead of
        // returning null.
        if (path == null || path.startsWith("/") == false) {
            throw new MalformedURLException("The resource path cannot be null and must begin with a '/'");
        }

        resourceURLtoReturn = servletContext.getResource(path);

        return resourceURLtoReturn;
    }

    // Javadoc copied from the interface for this method.
    public Object getAttribute(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Attribute Name cannot be null.");
        }
        
        return servletContext.getAttribute(name);
    }

    // Javadoc copied from the interface for this method.
    public Enumeration getAttributeNames() {
        return servletContext.getAttributeNames();
    }

    // Javadoc copied from the interface for this method.
    public String getInitParameter(String name) {
        // Just delegate this.
        if(name == null) {
            throw new IllegalArgumentException("Initial Parameter Name cannot be null.");
        }
        
        return servletContext.getInitParameter(name);
    }

    // Javadoc copied from the interface for this method.
    public Enumeration getInitParameterNames() {
        return servletContext.getInitParameterNames();
    }

    // Javadoc copied from the interface for this method.
    public void log(String msg) {
        // Every message goes to both the servlet context log and the portal log at info level.
        servletContext.log(msg);
        portletLogWrapper.info(msg);
    }

    // Javadoc copied from the interface for this method.
    public void log(String message, Throwable throwable) {
        // Same as log(String), and the throwable is passed to both logs.
        servletContext.log(message, throwable);
        portletLogWrapper.info(message, throwable);
    }

    // Javadoc copied from the interface for this method.
    public void removeAttribute(String name) {
        if(name == null) {
            throw new IllegalArgumentException("Attribute Name cannot be null.");
        }
        servletContext.removeAttribute(name);
    }

    // Javadoc copied from the interface for this method.
    public void setAttribute(String name, Object object) {
        // Only the name is checked. A null value goes to the servlet context, where the servlet
        // API treats it like removeAttribute.
        if(name == null) {
            throw new IllegalArgumentException("Attribute Name cannot be null.");
        }
        servletContext.setAttribute(name, object);
    }

    // Javadoc copied from the interface for this method.
    public String getPortletContextName() {
        // We punt here and use that name of the Java Servlet Specification
        return servletContext.getServletContextName();
    }

    /**
     * Not part of PortletContext. Gives container code direct access to the servlet context.
     */
    public ServletContext getServletContext() {
        return servletContext;
    }
}
