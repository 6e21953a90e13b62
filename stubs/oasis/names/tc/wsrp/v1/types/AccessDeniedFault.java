package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault AccessDeniedFault.
 */
public class AccessDeniedFault extends Fault {
    public AccessDeniedFault() {
        super("AccessDenied");
    }
}
