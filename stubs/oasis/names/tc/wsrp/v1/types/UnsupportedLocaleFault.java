package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault UnsupportedLocaleFault.
 */
public class UnsupportedLocaleFault extends Fault {
    public UnsupportedLocaleFault() {
        super("UnsupportedLocale");
    }
}
