package oasis.names.tc.wsrp.v1.bind;

import java.net.URL;
import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.intf.WSRP_v1_PortletManagement_PortType;
import oasis.names.tc.wsrp.v1.types.DestroyPortletsResponse;
import oasis.names.tc.wsrp.v1.types.PortletContext;
import oasis.names.tc.wsrp.v1.types._clonePortlet;
import oasis.names.tc.wsrp.v1.types._destroyPortlets;

/**
 * Stand-in for the generated WSRP 1.0 portlet management binding stub.
 */
public class WSRP_v1_PortletManagement_Binding_SOAPStub extends WSRPBindingStub implements WSRP_v1_PortletManagement_PortType {
    public WSRP_v1_PortletManagement_Binding_SOAPStub(URL endpoint, javax.xml.rpc.Service service) {
        super(endpoint, service);
    }

    /**
     * Has only clonePortlet and destroyPortlets; WSRP 1.0 also defines getPortletDescription and
     * three portlet property operations.
     */
    public PortletContext clonePortlet(_clonePortlet request) throws RemoteException {
        return (PortletContext) invoke("clonePortlet", request);
    }

    public DestroyPortletsResponse destroyPortlets(_destroyPortlets request) throws RemoteException {
        return (DestroyPortletsResponse) invoke("destroyPortlets", request);
    }
}
