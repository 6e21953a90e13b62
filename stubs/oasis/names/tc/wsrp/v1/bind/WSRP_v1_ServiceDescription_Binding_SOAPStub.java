package oasis.names.tc.wsrp.v1.bind;

import java.net.URL;
import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.intf.WSRP_v1_ServiceDescription_PortType;
import oasis.names.tc.wsrp.v1.types.ServiceDescription;
import oasis.names.tc.wsrp.v1.types._getServiceDescription;

/**
 * Stand-in for the generated WSRP 1.0 service description binding stub.
 */
public class WSRP_v1_ServiceDescription_Binding_SOAPStub extends WSRPBindingStub implements WSRP_v1_ServiceDescription_PortType {
    public WSRP_v1_ServiceDescription_Binding_SOAPStub(URL endpoint, javax.xml.rpc.Service service) {
        super(endpoint, service);
    }

    public ServiceDescription getServiceDescription(_getServiceDescription request) throws RemoteException {
        return (ServiceDescription) invoke("getServiceDescription", request);
    }
}
