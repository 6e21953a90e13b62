package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type RegistrationState: a JavaBean that Axis 1.4 serializes.
 */
public class RegistrationState implements java.io.Serializable {
    private byte[] registrationState;

    public byte[] getRegistrationState() {
        return registrationState;
    }

    public void setRegistrationState(byte[] registrationState) {
        this.registrationState = registrationState;
    }
}
