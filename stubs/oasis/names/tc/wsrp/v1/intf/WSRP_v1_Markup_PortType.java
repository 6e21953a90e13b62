package oasis.names.tc.wsrp.v1.intf;

import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.types.BlockingInteractionResponse;
import oasis.names.tc.wsrp.v1.types.MarkupResponse;
import oasis.names.tc.wsrp.v1.types._getMarkup;
import oasis.names.tc.wsrp.v1.types._performBlockingInteraction;

/**
 * Stand-in for the WSRP 1.0 markup port type.
 */
public interface WSRP_v1_Markup_PortType extends java.rmi.Remote {
    /**
     * WSRP 1.0 also defines initCookie and releaseSessions, absent here.
     */
    public MarkupResponse getMarkup(_getMarkup request) throws RemoteException;

    public BlockingInteractionResponse performBlockingInteraction(_performBlockingInteraction request) throws RemoteException;
}
