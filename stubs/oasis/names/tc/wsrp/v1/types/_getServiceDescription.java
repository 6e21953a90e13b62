package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type getServiceDescription (request wrapper): a JavaBean that Axis 1.4 serializes.
 */
public class _getServiceDescription implements java.io.Serializable {
    private RegistrationContext registrationContext;

    public RegistrationContext getRegistrationContext() {
        return registrationContext;
    }

    public void setRegistrationContext(RegistrationContext registrationContext) {
        this.registrationContext = registrationContext;
    }
}
