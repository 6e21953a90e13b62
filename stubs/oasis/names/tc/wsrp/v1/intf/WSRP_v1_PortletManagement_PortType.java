package oasis.names.tc.wsrp.v1.intf;

import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.types.DestroyPortletsResponse;
import oasis.names.tc.wsrp.v1.types.PortletContext;
import oasis.names.tc.wsrp.v1.types._clonePortlet;
import oasis.names.tc.wsrp.v1.types._destroyPortlets;

/**
 * Stand-in for the WSRP 1.0 portlet management port type.
 */
public interface WSRP_v1_PortletManagement_PortType extends java.rmi.Remote {
    /**
     * WSRP 1.0 also defines getPortletDescription and three property operations.
     */
    public PortletContext clonePortlet(_clonePortlet request) throws RemoteException;

    public DestroyPortletsResponse destroyPortlets(_destroyPortlets request) throws RemoteException;
}
