package oasis.names.tc.wsrp.v1.bind;

import java.net.URL;
import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.intf.WSRP_v1_Registration_PortType;
import oasis.names.tc.wsrp.v1.types.RegistrationContext;
import oasis.names.tc.wsrp.v1.types.RegistrationData;
import oasis.names.tc.wsrp.v1.types.RegistrationState;
import oasis.names.tc.wsrp.v1.types.ReturnAny;
import oasis.names.tc.wsrp.v1.types._modifyRegistration;

/**
 * Stand-in for the generated WSRP 1.0 registration binding stub.
 */
public class WSRP_v1_Registration_Binding_SOAPStub extends WSRPBindingStub implements WSRP_v1_Registration_PortType {
    public WSRP_v1_Registration_Binding_SOAPStub(URL endpoint, javax.xml.rpc.Service service) {
        super(endpoint, service);
    }

    public RegistrationContext register(RegistrationData registrationData) throws RemoteException {
        return (RegistrationContext) invoke("register", registrationData);
    }

    public RegistrationState modifyRegistration(_modifyRegistration request) throws RemoteException {
        return (RegistrationState) invoke("modifyRegistration", request);
    }

    public ReturnAny deregister(RegistrationContext registrationContext) throws RemoteException {
        return (ReturnAny) invoke("deregister", registrationContext);
    }
}
