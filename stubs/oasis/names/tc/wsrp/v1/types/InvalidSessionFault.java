package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault InvalidSessionFault.
 */
public class InvalidSessionFault extends Fault {
    public InvalidSessionFault() {
        super("InvalidSession");
    }
}
