package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault UnsupportedModeFault.
 */
public class UnsupportedModeFault extends Fault {
    public UnsupportedModeFault() {
        super("UnsupportedMode");
    }
}
