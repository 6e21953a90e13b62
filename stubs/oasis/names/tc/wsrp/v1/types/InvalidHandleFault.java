package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault InvalidHandleFault.
 */
public class InvalidHandleFault extends Fault {
    public InvalidHandleFault() {
        super("InvalidHandle");
    }
}
