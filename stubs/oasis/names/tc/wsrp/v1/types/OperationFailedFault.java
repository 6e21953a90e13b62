package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault OperationFailedFault.
 */
public class OperationFailedFault extends Fault {
    public OperationFailedFault() {
        super("OperationFailed");
    }
}
