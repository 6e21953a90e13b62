/*
 * Each operation passes its request to invoke under its WSRP operation name and casts the reply.
 */
package oasis.names.tc.wsrp.v1.bind;

import java.net.URL;
import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.intf.WSRP_v1_Markup_PortType;
import oasis.names.tc.wsrp.v1.types.BlockingInteractionResponse;
import oasis.names.tc.wsrp.v1.types.MarkupResponse;
import oasis.names.tc.wsrp.v1.types._getMarkup;
import oasis.names.tc.wsrp.v1.types._performBlockingInteraction;

/**
 * Stand-in for the generated WSRP 1.0 markup binding stub.
 */
public class WSRP_v1_Markup_Binding_SOAPStub extends WSRPBindingStub implements WSRP_v1_Markup_PortType {
    public WSRP_v1_Markup_Binding_SOAPStub(URL endpoint, javax.xml.rpc.Service service) {
        super(endpoint, service);
    }

    public MarkupResponse getMarkup(_getMarkup request) throws RemoteException {
        return (MarkupResponse) invoke("getMarkup", request);
    }

    public BlockingInteractionResponse performBlockingInteraction(_performBlockingInteraction request) throws RemoteException {
        return (BlockingInteractionResponse) invoke("performBlockingInteraction", request);
    }
}
