package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 fault PortletStateChangeRequiredFault.
 */
public class PortletStateChangeRequiredFault extends Fault {
    public PortletStateChangeRequiredFault() {
        super("PortletStateChangeRequired");
    }
}
