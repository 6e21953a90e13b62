package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault UnsupportedWindowStateFault.
 */
public class UnsupportedWindowStateFault extends Fault {
    public UnsupportedWindowStateFault() {
        super("UnsupportedWindowState");
    }
}
