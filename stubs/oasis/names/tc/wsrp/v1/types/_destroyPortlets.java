/*
 * Unlike the generated Axis bean, equals and hashCode test identity.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type destroyPortlets (request wrapper): a JavaBean that Axis 1.4 serializes.
 */
public class _destroyPortlets implements java.io.Serializable {
    private RegistrationContext registrationContext;
    private String[] portletHandles;

    public RegistrationContext getRegistrationContext() {
        return registrationContext;
    }

    public void setRegistrationContext(RegistrationContext registrationContext) {
        this.registrationContext = registrationContext;
    }

    public String[] getPortletHandles() {
        return portletHandles;
    }

    public void setPortletHandles(String[] portletHandles) {
        this.portletHandles = portletHandles;
    }
}
