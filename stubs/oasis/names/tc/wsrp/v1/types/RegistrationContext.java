/*
 * Unlike the generated Axis bean, equals and hashCode test identity.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type RegistrationContext: a JavaBean that Axis 1.4 serializes.
 */
public class RegistrationContext implements java.io.Serializable {
    private String registrationHandle;
    private byte[] registrationState;

    public String getRegistrationHandle() {
        return registrationHandle;
    }

    public void setRegistrationHandle(String registrationHandle) {
        this.registrationHandle = registrationHandle;
    }

    public byte[] getRegistrationState() {
        return registrationState;
    }

    public void setRegistrationState(byte[] registrationState) {
        this.registrationState = registrationState;
    }
}
