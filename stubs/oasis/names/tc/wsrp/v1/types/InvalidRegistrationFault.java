package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault InvalidRegistrationFault.
 */
public class InvalidRegistrationFault extends Fault {
    public InvalidRegistrationFault() {
        super("InvalidRegistration");
    }
}
