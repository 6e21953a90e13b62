package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type LocalizedString: a JavaBean that Axis 1.4 serializes.
 */
public class LocalizedString implements java.io.Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
