package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.wsrpconsumer.external.PortletDriverImpl;
import com.garderen.portal.portlet.wsrpconsumer.external.RemotePortlet;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpConsumer;

import oasis.names.tc.wsrp.v1.types.PortletContext;

import org.apache.wsrp4j.consumer.PortletDriver;
import org.apache.wsrp4j.exception.WSRPException;

/**
 * Contains a lot of the complex objects that must be constructed in order
 *  to exposed WSRP in the external management interface.  This object is 
 *  intended to be cause the parent factory to be a facade, not as a full
 *  blown factory object.
 * 
 */
public class RemotePortletFactory {
    private static final LogWrapper LOG = new LogWrapper(RemotePortletFactory.class, "com.garderen.portal.portlet.wsrpconsumer");
   
    /**
     * Created eagerly when the class is loaded. The class has no state, so one instance serves all
     * callers.
     */
    private static final RemotePortletFactory singletonInstance = new RemotePortletFactory();
    
    private RemotePortletFactory() {
        //Preventing instantiation
    }
    
    public static final RemotePortletFactory getInstance () {
        return singletonInstance;
    }
    
    /**
     * Construct a new remote portlet using the data specified in the specified
     * portlet application for the producer to which the portlet belongs and the
     * data specified in the specified remote portlet.
     * 
     * @param portletApplication Can't be null.
     * @param popHandle Can't be null.
     * @param portletHandle Can't be null.
     * @return Guarenteed not to be null.
     */
    public RemotePortlet getRemotePortlet (WsrpPortletApplicationSpiImpl portletApplication, String popHandle, String portletHandle) {
        // Only builds the object from its handles and the application UID; the producer is not
        // contacted.
        return new RemotePortletImpl(portletApplication.getUID(), popHandle, portletHandle);
    }

    /**
     * This method creates a clone of a remotePortlet in a portlet's producer
     * offered space and returns a reference to that newly cloned remotePortlet.
     * 
     * @throws WSRPException
     */
    public RemotePortlet getRemotePortlet (WsrpPortletApplicationSpiImpl portletApplication, RemotePortlet remotePortlet) 
        throws WSRPException {
        // A new driver is built for every clone. It uses the shared consumer and the application's
        // cookie setup.
        PortletDriver portletDriver = constructDriver(portletApplication, remotePortlet);
        // Calls the producer; a WSRP failure propagates to the caller. No user context is sent
        // with the clone request.
        PortletContext clonedPortletContext = portletDriver.clonePortlet(null);
        // The new portlet keeps the source portlet's handle as its offered handle and carries the
        // cloned context returned by the producer.
        return new RemotePortletImpl(portletApplication.getUID(), remotePortlet.getPortletKey().getPortletHandle(), clonedPortletContext);
    }
    private PortletDriver constructDriver(WsrpPortletApplicationSpiImpl portletApplication, RemotePortlet remotePortlet) {
        return new PortletDriverImpl(WsrpConsumer.getInstance(), remotePortlet, portletApplication.getCookieInit());
    }
}
