package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type Online: a JavaBean that Axis 1.4 serializes.
 */
public class Online implements java.io.Serializable {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
