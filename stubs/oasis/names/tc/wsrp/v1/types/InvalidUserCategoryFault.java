package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault InvalidUserCategoryFault.
 */
public class InvalidUserCategoryFault extends Fault {
    public InvalidUserCategoryFault() {
        super("InvalidUserCategory");
    }
}
