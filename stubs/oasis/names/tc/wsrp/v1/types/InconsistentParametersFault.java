package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault InconsistentParametersFault.
 */
public class InconsistentParametersFault extends Fault {
    public InconsistentParametersFault() {
        super("InconsistentParameters");
    }
}
