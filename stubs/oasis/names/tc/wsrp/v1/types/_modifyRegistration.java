/*
 * Unlike the generated Axis bean, this stub lacks value-based equals and hashCode.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type modifyRegistration (request wrapper): a JavaBean that Axis 1.4 serializes.
 */
public class _modifyRegistration implements java.io.Serializable {
    private RegistrationContext registrationContext;
    private RegistrationData registrationData;

    public RegistrationContext getRegistrationContext() {
        return registrationContext;
    }

    public void setRegistrationContext(RegistrationContext registrationContext) {
        this.registrationContext = registrationContext;
    }

    public RegistrationData getRegistrationData() {
        return registrationData;
    }

    public void setRegistrationData(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }
}
