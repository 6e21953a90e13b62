package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.internal.PortletCommand;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;

/**
 * Base class encapsulating portlet invocation information.
 * When an external request is made for a particular portlet command,
 * an instance of this class is derivied and passed on for processing.
 * Processing occurs by contacting the targeted portlet application (a 
 * servlet context), and dispatching to the servlet associated with 
 * portlet dispatching.  The portlet command (an instance of a subclass
 * of this class) is transfered via a request attribute to this servlet,
 * which obtains and invokes the target portlet.
 */
public abstract class PortletCommandImpl implements PortletCommand {

    //the invoked portlet's name
    private String portletName;

    //the application containing the invoked portlet
    private PortletApplication portletApplication;

    /**
     * Constructor
     * @param portletApplication A reference to the portlet application.
     *          Must not be null.
     * @param portletName The name of the portlet to invoke.  Must not be 
     *          null.
     */
    public PortletCommandImpl(
            PortletApplication portletApplication,
            String portletName) {

        // Both references are stored as given. instantiatePortlet and the subclasses read them
        // later.
        this.portletName = portletName;
        this.portletApplication = portletApplication;
    }

    /**
     * Returns the name of the portlet to which this command corresponds.
     * @return The name of the portlet to which this command corresponds.
     */
    public String getPortletName() {
        return portletName;
    }

    /**
     * Instantiates the target portlet.
     */
    public Portlet instantiatePortlet() throws PortletException {
        // Each call creates and initializes a new portlet instance; nothing here caches it.
        Portlet portletToReturn = null;
       
        //get the descriptor for easy access
        PortletApplicationDescriptor applicationDescriptor = 
            portletApplication.getPortletApplicationInfo().getDescriptor();

        //get the portlets' descriptor
        PortletDescriptor portletDescriptor = 
            applicationDescriptor.getPortletDescriptor(getPortletName());

        //get the portlet class
        String portletClassName = 
            portletDescriptor.getPortletClassName();
        
        //instantiate the portlet class
        ClassLoader contextClassLoader = 
            Thread.currentThread().getContextClassLoader();
        // The class is resolved through the thread's context class loader, so this must run where
        // that loader can see the portlet application's classes.
        try {
            Class portletClass = 
                contextClassLoader.loadClass(portletClassName);

            // newInstance needs an accessible no-argument constructor. A class that does not
            // implement Portlet fails this cast with ClassCastException, which none of the
            // handlers below convert.
            portletToReturn = (Portlet)portletClass.newInstance();

            //pass the portlet config on to the portlet for initialization
            PortletConfig portletConfig = 
                portletApplication.getPortletConfig(portletName);

            // init runs before the instance is returned, so a caller only ever gets an initialized
            // portlet. A PortletException from init propagates as is.
            portletToReturn.init(portletConfig);
        }
        catch (ClassNotFoundException exception) {
            StringBuffer errorMessage = 
                new StringBuffer(
                    "Could not load the portlet class, "
                );
            errorMessage.append(portletClassName);
            errorMessage.append(".");

            // Each failure is wrapped in a PortletException that names the class and keeps the
            // original as its cause.
            throw new PortletException(errorMessage.toString(), exception);
        }
        catch (IllegalAccessException exception) {
            StringBuffer errorMessage = 
                new StringBuffer(
                    "Could not instantiate the portlet class, "
                );
            errorMessage.append(portletClassName);
            errorMessage.append(".");
            errorMessage.append(
                "  Please make sure it has a public, no argument constructor."
            );

            throw new PortletException(errorMessage.toString(), exception);
        }
        catch (InstantiationException exception) { 
            StringBuffer errorMessage = 
                new StringBuffer(
                    "Could not instantiate the portlet class, "
                );
            errorMessage.append(portletClassName);
            errorMessage.append(".");
            errorMessage.append(
                "  Please make sure it's a concete implementation of the "
            );
            errorMessage.append(
                "javax.portlet.Portlet interface."
            );
            throw new PortletException(errorMessage.toString(), exception);
        }
        catch (ExceptionInInitializerError error) { 
            StringBuffer errorMessage = 
                new StringBuffer(
                    "Could not instantiate the portlet class, "
                );
            errorMessage.append(portletClassName);
            errorMessage.append(".");
            errorMessage.append(
                "  Exception throw in static initializer of Portlet " +
                "implementation."
            );
            // ExceptionInInitializerError is an Error rather than an Exception, so it needs its
            // own handler. It is raised when the class's static initializer throws on first use.
            throw new PortletException(errorMessage.toString(), error);
        }
        catch (SecurityException exception) {
            StringBuffer errorMessage = 
                new StringBuffer(
                        "Could not instantiate the portlet class, "
            );
            errorMessage.append(portletClassName);
            errorMessage.append(".");
            errorMessage.append(
                "  Insufficient security priveledges.  Please check java.policy."
            );
            // A SecurityException here comes from a security manager refusing the class load or
            // the instantiation.
            throw new PortletException(errorMessage.toString(), exception);
        }

        return portletToReturn; 
    }

    /**
    * Returns the underlying portlet application.
    * @return The underlying portlet application.
    */
    protected PortletApplication getPortletApplication() {
        return portletApplication;
    }

}
