package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault InvalidCookieFault.
 */
public class InvalidCookieFault extends Fault {
    public InvalidCookieFault() {
        super("InvalidCookie");
    }
}
