package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault MissingParametersFault.
 */
public class MissingParametersFault extends Fault {
    public MissingParametersFault() {
        super("MissingParameters");
    }
}
