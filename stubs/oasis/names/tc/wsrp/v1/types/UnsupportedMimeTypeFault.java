package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault UnsupportedMimeTypeFault.
 */
public class UnsupportedMimeTypeFault extends Fault {
    public UnsupportedMimeTypeFault() {
        super("UnsupportedMimeType");
    }
}
