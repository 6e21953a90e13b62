package oasis.names.tc.wsrp.v1.intf;

import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.types.RegistrationContext;
import oasis.names.tc.wsrp.v1.types.RegistrationData;
import oasis.names.tc.wsrp.v1.types.RegistrationState;
import oasis.names.tc.wsrp.v1.types.ReturnAny;
import oasis.names.tc.wsrp.v1.types._modifyRegistration;

/**
 * Stand-in for the WSRP 1.0 registration port type.
 */
public interface WSRP_v1_Registration_PortType extends java.rmi.Remote {
    public RegistrationContext register(RegistrationData registrationData) throws RemoteException;

    public RegistrationState modifyRegistration(_modifyRegistration request) throws RemoteException;

    public ReturnAny deregister(RegistrationContext registrationContext) throws RemoteException;
}
