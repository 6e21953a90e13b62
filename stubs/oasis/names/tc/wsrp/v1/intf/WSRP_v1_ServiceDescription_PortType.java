package oasis.names.tc.wsrp.v1.intf;

import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.types.ServiceDescription;
import oasis.names.tc.wsrp.v1.types._getServiceDescription;

/**
 * Stand-in for the WSRP 1.0 service description port type.
 */
public interface WSRP_v1_ServiceDescription_PortType extends java.rmi.Remote {
    public ServiceDescription getServiceDescription(_getServiceDescription request) throws RemoteException;
}
