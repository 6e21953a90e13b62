package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type Property: a JavaBean that Axis 1.4 serializes.
 */
public class Property implements java.io.Serializable {
    private String name;
    private String stringValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
